// Starts an in-process Kafka broker (spring-kafka-test) on localhost:9092, then the application, for `mvn spring-boot:test-run`.
package inc.yukawa.chain.modules.main;

import org.springframework.kafka.test.EmbeddedKafkaZKBroker;

public class EmbeddedKafkaMain {
    public static void main(String[] args) {
        // The broker is started first so that it is already running when the application starts.
        new EmbeddedKafkaZKBroker(1).kafkaPorts(9092).afterPropertiesSet();
        MainApplication.main(args);
    }
}
