/*
 * Holds collected metrics grouped by level and builds the JSON payload for them. Simple metrics
 * are kept as lists, and aggregated metrics as one merged instance per metric code, both keyed by
 * LevelData. setLevel creates the buckets for a level, and addMetric files a metric into the
 * bucket found for its level number. size and toJSON walk both maps, and buckets with the same
 * level number share one JSON key.
 */
package com.eltenix.core.logic;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;
import com.eltenix.core.utils.log.CoreLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetricsStorage implements Serializable {

    private static final long serialVersionUID = 2L;
    public static final String NAME = MetricsStorage.class.getSimpleName();

    /**
     * Counts setLevel calls made with newLevel true; size adds this count to the metric count.
     */
    private int newLevelCount = 0;

    /**
     * Keys with the same level but different timestamps are separate entries, so one level number
     * can own several buckets.
     */
    private HashMap<LevelData, ArrayList<Metric>> simpleMetrics = new HashMap();
    private HashMap<LevelData, HashMap<String, AggregatedMetric>> aggregatedMetrics = new HashMap();


    public MetricsStorage(int level) {
        this();

        setLevel(level, false);
    }

    public MetricsStorage() {
    }

    public synchronized boolean addMetric(int level, Metric aMetric) {
        // Looks the bucket up by level number in simpleMetrics only; if several keys share that
        // level, HashMap iteration order decides which one is used.
        LevelData ld = null;

        for (LevelData lkey : simpleMetrics.keySet()) {
            if (lkey.getLevel() == level) {
                ld = lkey;
                break;
            }
        }

        // An unknown level falls back to level 1 with timestamp 0, which equals the key that
        // setLevel(1, false) creates.
        if (ld == null)
            ld = new LevelData(1, false);

        boolean result;

        if (aMetric instanceof AggregatedMetric) {
            if (aggregatedMetrics.get(ld) == null)
                aggregatedMetrics.put(ld, new HashMap());
            String aMetricCode = aMetric.getMetricCode();
            AggregatedMetric metric = (AggregatedMetric) aMetric;

            // An aggregated metric whose code is already stored is merged into the stored one and
            // the merge result is returned; the first metric for a code is stored as it is.
            if (aggregatedMetrics.get(ld).containsKey(aMetricCode)) {
                result = aggregatedMetrics.get(ld).get(aMetricCode).addEntry(metric);
            } else {
                aggregatedMetrics.get(ld).put(aMetricCode, metric);
                result = true;
            }

        } else {
            if (simpleMetrics.get(ld) == null)
                simpleMetrics.put(ld, new ArrayList());
            result = simpleMetrics.get(ld).add(aMetric);
        }

        return result;
    }

    /**
     * Returns the stored map for the first matching level, so changes to it change this storage;
     * the empty map returned on a miss is not stored.
     */
    public HashMap<String, AggregatedMetric> getAggregatedMetrics(int aLevel) {
        for (Map.Entry<LevelData, HashMap<String, AggregatedMetric>> metricEntry : aggregatedMetrics
                .entrySet())
            if (metricEntry.getKey().getLevel() == aLevel)
                return metricEntry.getValue();
        return new HashMap();
    }

    public ArrayList<Metric> getSimpleMetrics(int aLevel) {
        for (Map.Entry<LevelData, ArrayList<Metric>> metricEntry : simpleMetrics
                .entrySet())
            if (metricEntry.getKey().getLevel() == aLevel)
                return metricEntry.getValue();
        return new ArrayList();
    }

    /**
     * Matching is case-insensitive across all levels; the break only leaves the inner loop, so
     * scanning goes on over the remaining lists.
     */
    public boolean isMetricExist(String aMetricCode) {
        boolean result = false;
        for (ArrayList<Metric> metriclist : simpleMetrics.values()) {
            for (Metric metric : metriclist) {
                if (metric.getMetricCode().equalsIgnoreCase(aMetricCode)) {
                    result = true;
                    break;
                }
            }
        }
        for (HashMap<String, AggregatedMetric> metriclist : aggregatedMetrics.values()) {
            for (String metricCode : metriclist.keySet()) {
                if (metricCode.equalsIgnoreCase(aMetricCode)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public boolean isPossibleSend() {
        // Counts level keys, not metrics, so this is true as soon as setLevel has run, even if no
        // metric was added.
        return simpleMetrics.size() + aggregatedMetrics.size() != 0;
    }

    public void setLevel(int currentLevel, boolean newLevel) {
        // With newLevel false the key has timestamp 0 and matches an existing key for that level;
        // with true it gets the current time and becomes a new bucket.
        LevelData ld = new LevelData(currentLevel, newLevel);
        if (simpleMetrics.get(ld) == null)
            simpleMetrics.put(ld, new ArrayList());
        if (aggregatedMetrics.get(ld) == null)
            aggregatedMetrics.put(ld, new HashMap());
        if (newLevel) newLevelCount++;
    }

    public int size() {
        // For example, one new level, three simple metrics and an aggregated metric whose size is
        // 2 give 6.
        int result = newLevelCount;
        for (Map.Entry<LevelData, ArrayList<Metric>> obj : simpleMetrics.entrySet())
            result += obj.getValue().size();
        for (Map.Entry<LevelData, HashMap<String, AggregatedMetric>> obj : aggregatedMetrics
                .entrySet())
            for (AggregatedMetric ent : obj.getValue().values())
                result += ent.size();
        return result;
    }

    /**
     * Builds {level: {events: {code: [...]}, timestamp: t}}. Simple metrics with the same code go
     * into one array, and aggregated metrics contribute their entries array. A later bucket's
     * timestamp overwrites an earlier one for the same level number.
     */
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            for (Map.Entry<LevelData, ArrayList<Metric>> metricEntry : simpleMetrics
                    .entrySet()) {
                LevelData ld = metricEntry.getKey();
                String sLevel = String.valueOf(ld.getLevel());
                if (!result.has(sLevel))
                    result.put(sLevel, new JSONObject());
                JSONObject lvl = result.getJSONObject(sLevel);
                if (!lvl.has("events"))
                    lvl.put("events", new JSONObject());
                if (ld.getTimestamp() != 0)
                    lvl.put("timestamp", ld.getTimestamp());
                JSONObject json = lvl.getJSONObject("events");
                for (Metric metric : metricEntry.getValue()) {
                    if (!json.has(metric.getMetricCode()))
                        json.put(metric.getMetricCode(), new JSONArray());

                    json.getJSONArray(metric.getMetricCode()).put(metric.toJSON());
                }
            }
            for (Map.Entry<LevelData, HashMap<String, AggregatedMetric>> metricEntry : aggregatedMetrics
                    .entrySet()) {
                LevelData ld = metricEntry.getKey();
                String sLevel = String.valueOf(ld.getLevel());
                if (!result.has(sLevel))
                    result.put(sLevel, new JSONObject());
                JSONObject lvl = result.getJSONObject(sLevel);
                if (!lvl.has("events"))
                    lvl.put("events", new JSONObject());
                if (ld.getTimestamp() != 0)
                    lvl.put("timestamp", ld.getTimestamp());
                JSONObject json = lvl.getJSONObject("events");
                for (Map.Entry<String, AggregatedMetric> metric : metricEntry.getValue()
                        .entrySet()) {
                    AggregatedMetric aggregatedMetric = metric.getValue();
                    // When several buckets share a level number, only the first aggregated metric
                    // written for a code appears; later ones with that code are skipped.
                    if (!json.has(aggregatedMetric.getMetricCode()))
                        json.put(aggregatedMetric.getMetricCode(), aggregatedMetric.toJSON()
                                .get("entries"));
                }
            }
        } catch (Exception e) {
            // Any failure is logged, and the partly built object is returned.
            CoreLog.e(MetricsStorage.NAME, "", e);
        }
        return result;
    }

    @Override
    public final String toString() {
        return "\n Simple: " + simpleMetrics + "\n Aggregated: " + aggregatedMetrics;
    }
}
