// Stand-in for the treasury base library's message sender; only the members this module calls.
package kd.tmc.fbp.common.mq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Sent messages are kept in memory, in order, with their type, parameters and topic; tests read them with
 * {@link #getSentMessages()}.
 */
public class TmcMQParam {
    private static final List<TmcMQParam> SENT = Collections.synchronizedList(new ArrayList<>());

    private final TmcMQTypeEnum type;
    private final Map<String, Object> params;
    private String topic;

    private TmcMQParam(TmcMQTypeEnum type, Map<String, Object> params) {
        this.type = type;
        this.params = params;
    }

    public static TmcMQParam build(TmcMQTypeEnum type, Map<String, Object> params) {
        return new TmcMQParam(type, params);
    }

    public void sendMessageInDbTranscation(String topicOrRegion) {
        topic = topicOrRegion;
        SENT.add(this);
    }

    public TmcMQTypeEnum getType() {
        return type;
    }

    public String getTopic() {
        return topic;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public static List<TmcMQParam> getSentMessages() {
        return new ArrayList<>(SENT);
    }

    public static void clearSentMessages() {
        SENT.clear();
    }
}
