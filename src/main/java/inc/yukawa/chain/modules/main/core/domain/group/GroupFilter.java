/*
 * Two string criteria for group queries, with Lombok-generated accessors.
 */
package inc.yukawa.chain.modules.main.core.domain.group;

import lombok.Data;

@Data
public class GroupFilter {
    private String groupName;
    private String keyword;
}
