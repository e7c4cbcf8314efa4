/*
 * Integration tests run the application against an embedded KRaft broker whose address fills
 * spring.kafka.bootstrap-servers. They publish JSON strings to the role and group topics, wait
 * until the stores expose both records, then check which records a filter keeps. The hard-coded
 * topic names must equal the configured topics for the stores to see the records.
 */
package inc.yukawa.chain.modules.main.kafka.store;

import com.fasterxml.jackson.databind.ObjectMapper;

import inc.yukawa.chain.modules.main.core.domain.group.Group;
import inc.yukawa.chain.modules.main.core.domain.group.GroupFilter;
import inc.yukawa.chain.security.domain.RoleInfo;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.test.context.EmbeddedKafka;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

@SpringBootTest
@EmbeddedKafka(kraft = true, bootstrapServersProperty = "spring.kafka.bootstrap-servers")
class StoreTest {
    @Autowired
    private KafkaTemplate<String, String> template;
    @Autowired
    private ObjectMapper mapper;
    @Autowired
    private RoleStore roleStore;
    @Autowired
    private GroupStore groupStore;

    @Test
    void servesRolesByFilter() throws Exception {
        template.send("chain-main-roles", "r1", "{\"id\":\"r1\",\"scope\":\"main\",\"name\":\"Admin\"}");
        template.send("chain-main-roles", "r2", "{\"id\":\"r2\",\"scope\":\"main\",\"name\":\"User\"}");
        // send is asynchronous and the store can throw while the streams instance starts, so the
        // test polls, ignoring failures, until both records are visible.
        await().ignoreExceptions().until(() -> roleStore.find(null).count().block() == 2);
        RoleInfo filter = mapper.readValue("{\"scope\":\"ai\",\"name\":\"dmi\"}", RoleInfo.class);
        // Scope "main" contains "ai" and name "Admin" contains "dmi", but "User" does not, so only
        // r1 is expected.
        assertThat(roleStore.find(filter).map(RoleInfo::getId).collectList().block()).containsExactly("r1");
    }

    @Test
    void servesGroupsByFilter() {
        template.send("chain-main-groups", "g1", "{\"name\":\"sales\"}");
        template.send("chain-main-groups", "g2", "{\"name\":\"sales-eu\"}");
        await().ignoreExceptions().until(() -> groupStore.find(null).count().block() == 2);
        GroupFilter filter = new GroupFilter();
        filter.setGroupName("sales");
        // Both names contain "ale", but only "sales" equals the group name, so "sales-eu" must be
        // dropped.
        filter.setKeyword("ale");
        assertThat(groupStore.find(filter).map(Group::getName).collectList().block()).containsExactly("sales");
    }

    @Test
    void exactFieldsMustBeEqualAndFilteredFieldsPresent() throws Exception {
        RoleInfo role = mapper.readValue("{\"id\":\"r1\"}", RoleInfo.class);
        // Id "r" is only a prefix of "r1", so an exact field rejects it.
        assertThat(roleStore.matches(role, mapper.readValue("{\"id\":\"r\"}", RoleInfo.class))).isFalse();
        // The scope filter is set while the role's scope is null, so a set filter must reject a
        // missing value.
        assertThat(roleStore.matches(role, mapper.readValue("{\"scope\":\"\"}", RoleInfo.class))).isFalse();
    }
}
