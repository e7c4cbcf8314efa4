/*
 * Builds a Jackson-backed Serde for one class on a shared ObjectMapper, configured with no extra
 * settings as either a key or a value serde.
 */
package inc.yukawa.chain.kafka.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import org.apache.kafka.common.serialization.Serde;
import org.springframework.kafka.support.serializer.JsonSerde;

public final class KafkaUtil {
    public static <T> Serde<T> getSerDes(Class<T> type, boolean isKey, ObjectMapper mapper) {
        Serde<T> serde = new JsonSerde<>(type, mapper);
        serde.configure(Map.of(), isKey);
        return serde;
    }
}
