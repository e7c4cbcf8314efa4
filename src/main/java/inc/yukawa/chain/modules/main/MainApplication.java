/*
 * Spring Boot entry point that defines the Kafka Streams settings for the role and group stores
 * and the topics the application declares. Each settings bean combines its own application id with
 * the configured bootstrap servers.
 */
package inc.yukawa.chain.modules.main;

import java.util.Properties;

import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.streams.StreamsConfig;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.kafka.config.TopicBuilder;

@SpringBootApplication
public class MainApplication {
    @Value("${spring.kafka.bootstrap-servers}")
    private String servers;

    public static void main(String[] args) {
        SpringApplication.run(MainApplication.class, args);
    }

    /**
     * Both settings beans share the Properties type, so their names let consumers pick the right
     * one.
     */
    @Bean("main.RoleStreamsProps")
    Properties roleStreamsProps() {
        return streamsProps("chain-main-role-store");
    }

    @Bean("main.GroupStreamsProps")
    Properties groupStreamsProps() {
        return streamsProps("chain-main-group-store");
    }

    /**
     * Kafka Streams uses the application id as its consumer group and internal topic prefix, so
     * the distinct ids keep the two stores apart.
     */
    private Properties streamsProps(String applicationId) {
        Properties props = new Properties();
        props.put(StreamsConfig.APPLICATION_ID_CONFIG, applicationId);
        props.put(StreamsConfig.BOOTSTRAP_SERVERS_CONFIG, servers);
        return props;
    }

    /**
     * Without partition or replica counts, the topic takes the broker defaults when Spring's admin
     * creates it.
     */
    @Bean("main.RoleInfoTopic")
    NewTopic roleInfoTopic(@Value("${chain.main.role.topic}") String topic) {
        return TopicBuilder.name(topic).build();
    }

    @Bean
    NewTopic groupTopic(@Value("${chain.main.group.topic}") String topic) {
        return TopicBuilder.name(topic).build();
    }

    @Bean
    NewTopic dummyTopic() {
        return TopicBuilder.name("chain-dummy").build();
    }
}
