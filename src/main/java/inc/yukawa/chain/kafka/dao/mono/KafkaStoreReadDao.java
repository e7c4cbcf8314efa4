/*
 * Serves the contents of a Kafka Streams key-value store as a reactive stream of values. A
 * subclass supplies the topology and the typed filter test, and Spring's lifecycle calls start to
 * run the streams instance. find then queries the store named storeName and passes each value
 * through matches.
 */
package inc.yukawa.chain.kafka.dao.mono;

import java.util.Properties;

import org.apache.kafka.streams.KafkaStreams;
import org.apache.kafka.streams.StoreQueryParameters;
import org.apache.kafka.streams.StreamsBuilder;
import org.apache.kafka.streams.state.KeyValueIterator;
import org.apache.kafka.streams.state.QueryableStoreTypes;
import org.springframework.context.SmartLifecycle;
import reactor.core.publisher.Flux;

public abstract class KafkaStoreReadDao<K, V, F> implements SmartLifecycle {
    protected final String storeName;
    private final Properties streamProps;
    private KafkaStreams streams;

    protected KafkaStoreReadDao(String storeName, Properties streamProps) {
        this.storeName = storeName;
        this.streamProps = streamProps;
    }

    protected abstract StreamsBuilder buildStreams();

    public abstract boolean matches(V value, F filter);

    /**
     * A null filter accepts every value; otherwise the value must be equal, so filter "sales"
     * accepts "sales" but not "sales-eu".
     */
    protected boolean matches(String value, String filter) {
        return filter == null || filter.equals(value);
    }

    protected boolean contains(String value, String filter) {
        // A set filter rejects a null value, while "ale" accepts "sales".
        return filter == null || (value != null && value.contains(filter));
    }

    public Flux<V> find(F filter) {
        // Flux.using opens the store iterator only on subscription and closes it on completion,
        // error or cancel. Before start or after stop, streams is null and the lookup surfaces as
        // an error signal.
        return Flux.using(() -> streams.store(
                        StoreQueryParameters.fromNameAndType(storeName, QueryableStoreTypes.<K, V>keyValueStore())).all(),
                all -> Flux.fromIterable(() -> all).map(kv -> kv.value),
                KeyValueIterator::close).filter(value -> matches(value, filter));
    }

    @Override
    public void start() {
        streams = new KafkaStreams(buildStreams().build(), streamProps);
        streams.start();
    }

    @Override
    public void stop() {
        streams.close();
        // Clearing the field makes isRunning report false and lets a later start build a fresh
        // instance.
        streams = null;
    }

    @Override
    public boolean isRunning() {
        return streams != null;
    }
}
