/*
 * Role description of five string fields with Lombok-generated accessors.
 */
package inc.yukawa.chain.security.domain;

import lombok.Data;

@Data
public class RoleInfo {
    private String id;
    private String scope;
    private String name;
    private String shortName;
    private String desc;
}
