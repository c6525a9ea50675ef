// Stand-in for the treasury base library's message sender; only the members this module calls.
package kd.tmc.fbp.common.mq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Sent messages are kept in memory, in order; tests read their parameters with {@link #getSentMessages()}.
 * The message type and topic are not kept, as nothing reads them back.
 */
public class TmcMQParam {
    private static final List<TmcMQParam> SENT = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, Object> params;

    private TmcMQParam(Map<String, Object> params) {
        this.params = params;
    }

    public static TmcMQParam build(TmcMQTypeEnum type, Map<String, Object> params) {
        return new TmcMQParam(params);
    }

    public void sendMessageInDbTranscation(String topicOrRegion) {
        SENT.add(this);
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
