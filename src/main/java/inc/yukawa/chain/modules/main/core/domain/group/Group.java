/*
 * Group value with a single name field and Lombok-generated accessors.
 */
package inc.yukawa.chain.modules.main.core.domain.group;

import lombok.Data;

@Data
public class Group {
    private String name;
}
