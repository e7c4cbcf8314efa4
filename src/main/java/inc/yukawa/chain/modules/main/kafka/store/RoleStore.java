/*
 * Holds an in-memory copy of role records read from a Kafka topic and filters them by using
 * another RoleInfo as the filter. The constructor builds the RoleInfo serde and takes the topic
 * name from an injected NewTopic bean. buildStreams then materialises that topic as a global table
 * under the store name "roles", and matches compares each stored role field by field against the
 * filter.
 */
package inc.yukawa.chain.modules.main.kafka.store;

import com.fasterxml.jackson.databind.ObjectMapper;

import inc.yukawa.chain.kafka.dao.mono.KafkaStoreReadDao;
import inc.yukawa.chain.kafka.util.KafkaUtil;
import inc.yukawa.chain.security.domain.RoleInfo;

import java.util.Properties;

import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.common.serialization.Serde;
import org.apache.kafka.common.serialization.Serdes;
import org.apache.kafka.common.utils.Bytes;
import org.apache.kafka.streams.StreamsBuilder;
import org.apache.kafka.streams.kstream.Consumed;
import org.apache.kafka.streams.kstream.Materialized;
import org.apache.kafka.streams.state.KeyValueStore;
import org.apache.kafka.streams.state.Stores;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;

@Repository
public class RoleStore extends KafkaStoreReadDao<String, RoleInfo, RoleInfo> {
    private final static String            ROLES_STORE = "roles";
    private final String topic;
    private final Serde<RoleInfo> infoSerDes;

    @SuppressWarnings("WeakerAccess")
    @Autowired
    public RoleStore(ObjectMapper mapper, @Qualifier("main.RoleStreamsProps") Properties streamProps,
            @Qualifier("main.RoleInfoTopic") NewTopic topic) {
        super(ROLES_STORE, streamProps);
        this.infoSerDes = KafkaUtil.getSerDes(RoleInfo.class, false, mapper);
        // Only the name is kept from the NewTopic bean, and it is fixed at construction, so
        // buildStreams can use it at any later point.
        this.topic = topic.name();
    }

    protected StreamsBuilder buildStreams() {
        StreamsBuilder builder = new StreamsBuilder();
        // The store's serdes are the same ones the Consumed below uses, so stored values decode
        // the same way they were read.
        Materialized<String, RoleInfo, KeyValueStore<Bytes, byte[]>> materialized = Materialized
                .<String, RoleInfo>as(Stores.inMemoryKeyValueStore(storeName)).withKeySerde(Serdes.String())
                .withValueSerde(this.infoSerDes);
        builder.globalTable(topic, Consumed.with(Serdes.String(), this.infoSerDes), materialized);
      /*
       * Also register a stream on the dummy topic
       */
        //noinspection ResultOfMethodCallIgnored
        builder.stream("chain-dummy", Consumed.with(Serdes.String(), Serdes.String()));
        return builder;
    }

    @Override
    public boolean matches(final RoleInfo value, final RoleInfo filter) {
        // A null filter accepts everything. Otherwise a null value fails, and all five fields must
        // pass, checked in order with short-circuiting: id and desc go through matches, while
        // scope, name and shortName go through contains. For example, a role whose id check fails
        // is rejected before its scope is looked at.
        return filter == null || (value != null && matches(value.getId(), filter.getId()) && contains(value.getScope(),
                filter.getScope()) && contains(value.getName(), filter.getName()) && contains(value.getShortName(),
                filter.getShortName()) && matches(value.getDesc(), filter.getDesc()));
    }

}
