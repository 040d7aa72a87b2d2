package to.vnext.andromeda.data.models;

import java.util.HashMap;
import java.util.Map;

public class ResponseUserinfo {
    String credits;
    String username;

    Map<String, Object> abonnement = new HashMap<>();

    Integer userid;
    String avatar;

    public ResponseUserinfo() {}

    /**
     * Expects "start" and "end" entries, each a map holding a number "timestamp". A missing
     * entry throws NullPointerException and another type throws ClassCastException.
     */
    public Map<String, Integer> getAbonnement() {
        Map<String, Integer> times = new HashMap<>();

        times.put("start", ((Number) ((Map<String, Object>) abonnement.get("start")).get("timestamp")).intValue());
        times.put("end", ((Number) ((Map<String, Object>) abonnement.get("end")).get("timestamp")).intValue());

        return times;
    }

    /**
     * userid is unboxed, so an absent value throws NullPointerException.
     */
    public int getUserId() { return userid; }

    public String getUserName() { return username; }

    public String getAvatar() { return avatar; }

    public String getCredits() {
        return credits;
    }

    /**
     * Calls getAbonnement, so it throws under the same conditions.
     */
    public void setReauthentication(Boolean reauth)
    {
        // Reads the subscription start; the result is not used
        Object start = getAbonnement().get("start");

        if(start instanceof Map)
            ((Map) start).get("timestamp");
    }
}
