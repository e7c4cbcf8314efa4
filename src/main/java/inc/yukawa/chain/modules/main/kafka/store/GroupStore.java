/*
 * Holds an in-memory copy of group records read from a Kafka topic and filters them against a
 * GroupFilter. The constructor builds one Group serde from the injected Jackson ObjectMapper, and
 * buildStreams reuses it both to read the topic and to materialise it as a global table under the
 * store name "groups". matches then decides, one record at a time, whether a group passes a
 * filter.
 */
package inc.yukawa.chain.modules.main.kafka.store;

import com.fasterxml.jackson.databind.ObjectMapper;

import inc.yukawa.chain.kafka.dao.mono.KafkaStoreReadDao;
import inc.yukawa.chain.kafka.util.KafkaUtil;
import inc.yukawa.chain.modules.main.core.domain.group.Group;
import inc.yukawa.chain.modules.main.core.domain.group.GroupFilter;

import java.util.Properties;

import org.apache.kafka.common.serialization.Serde;
import org.apache.kafka.common.serialization.Serdes;
import org.apache.kafka.common.utils.Bytes;
import org.apache.kafka.streams.StreamsBuilder;
import org.apache.kafka.streams.kstream.Consumed;
import org.apache.kafka.streams.kstream.Materialized;
import org.apache.kafka.streams.state.KeyValueStore;
import org.apache.kafka.streams.state.Stores;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Repository;

@Repository
@SuppressWarnings("UnusedDeclaration")
public class GroupStore extends KafkaStoreReadDao<String, Group, GroupFilter> {
    private final static String               GROUPS_STORE = "groups";
    /**
     * Set by Spring field injection after the constructor runs, so it is still null inside the
     * constructor and may only be read later, as buildStreams does.
     */
    @Value("${chain.main.group.topic}")
    private              String               topic;
    private final        Serde<Group> groupSerDes;

    @SuppressWarnings("WeakerAccess")
    public GroupStore(ObjectMapper mapper, @Qualifier("main.GroupStreamsProps") Properties streamProps) {
        super(GROUPS_STORE, streamProps);
        // Built once here so that reading the topic and storing its values use the same serde
        // instance.
        this.groupSerDes = KafkaUtil.getSerDes(Group.class, false, mapper);
    }

    protected StreamsBuilder buildStreams() {
        StreamsBuilder builder = new StreamsBuilder();
        // The key and value serdes must be the same as the ones in the Consumed below; otherwise
        // the store would encode records differently from how they were read.
        Materialized<String, Group, KeyValueStore<Bytes, byte[]>> materialized = Materialized
                .<String, Group>as(Stores.inMemoryKeyValueStore(storeName)).withKeySerde(Serdes.String())
                .withValueSerde(this.groupSerDes);
        builder.globalTable(topic, Consumed.with(Serdes.String(), this.groupSerDes), materialized);
      /*
       * Also register a stream on the dummy topic
       */
        //noinspection ResultOfMethodCallIgnored
        builder.stream("chain-dummy", Consumed.with(Serdes.String(), Serdes.String()));
        return builder;
    }

    @Override
    public boolean matches(final Group value, final GroupFilter filter) {
        // A null filter accepts everything, even a null value; a non-null filter rejects a null
        // value and then requires the name to pass both the groupName check and the keyword check.
        return filter == null || (value != null && matches(value.getName(), filter.getGroupName()) && contains(
                value.getName(), filter.getKeyword()));
    }

}
