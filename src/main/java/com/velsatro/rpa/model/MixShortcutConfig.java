/*
 * Joins a list of page records with a step graph and turns them into a Shortcut by passing on
 * type, graph and record list. Static helpers find a step by index or by number, or a record by
 * id, each with a linear scan. Instance methods link steps to records by matching each step's
 * dataId with a record id. They use this to list the package names that open-app steps launch, or
 * to pair each step with its record.
 */
package com.velsatro.rpa.model;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Pair;

import com.google.gson.annotations.Expose;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import com.google.common.collect.ImmutableList;

/**
 * ShortcutPageRecord + GNode 整合，生成 Shortcut
 */
public class MixShortcutConfig {

    /**
     * TAG is an instance field, so the static helpers cannot log with it.
     */
    public final String TAG = "MixShortcutConfig";
    @Expose
    private int type;

    @Expose
    private List<ShortcutPageRecord> pageRecordList;

    @Expose
    private List<GNode> graph;

    /**
     * The type, graph and record list are passed as the getters return them, including null lists.
     */
    public Shortcut createShortcut() {
        Shortcut mixShortcut = new Shortcut();
        mixShortcut.setType(getType());
        mixShortcut.setGraph(getGraph());
        mixShortcut.setRecordList(getPageRecordList());
        return mixShortcut;
    }


    /**
     * Returns the first step whose index matches, so later duplicates are never reached. A null
     * graph or no match gives null, and a null element in the list throws.
     */
    public static GNode getGNodeByGraphIndex(List<GNode> graph, int index) {
        if(graph == null) return null;
        for(GNode node: graph) {
            if(node.getIndex() == index) {
                return node;
            }
        }
        return null;
    }

    public static GNode getGNodeByGraphNumber(List<GNode> graph, int number) {
        if(graph == null) return null;
        for(GNode node: graph) {
            if(node.getNumber() == number) {
                return node;
            }
        }
        return null;
    }

    public static ShortcutPageRecord getShortcutPageRecordById(List<ShortcutPageRecord> pageRecordList, long id) {
        if(pageRecordList == null) return null;
        for(ShortcutPageRecord pageRecord : pageRecordList) {
            if(pageRecord.getId() == id) {
                return pageRecord;
            }
        }
        return null;
    }


    public List<GNode> getGraph() {
        return graph;
    }

    public List<String> getOpenAppPackageNames() {
        try {
            // Record ids are boxed to Long keys, and a later record with the same id overwrites an
            // earlier one.
            Map<Long, String> map = new ArrayMap<>();
            if(getPageRecordList() != null) {
                for(ShortcutPageRecord pageRecord : getPageRecordList()) {
                    map.put(pageRecord.getId(), pageRecord.getPackageName());
                }
            }
            // The map is built first, but a null graph still ends with an empty list.
            if(getGraph() == null) {
                return ImmutableList.of();
            }
            // Order follows the graph and duplicates are kept. For example, with records {5: "a"}
            // and steps [open-app dataId 5, open-app dataId 7, other action dataId 5], the result
            // is ["a"], because dataId 7 has no record and the third step is not an open-app step.
            return getGraph().stream().map(gNode -> {
                // 动作 9：打开应用
                if(gNode.getAction() == ShortcutPageRecord.ACTION_OPEN_APP) {
                    return map.getOrDefault(gNode.getDataId(), null);
                }
                return null;
            }).filter(packageName -> {
                // Drops both null (a non-open-app step or unmatched id) and empty package names.
                return !TextUtils.isEmpty(packageName);
            }).collect(Collectors.toList());
        } catch (Exception e) {
            Log.e(TAG, "get open app package name fail", e);
            // Any exception, such as a null step or record in the lists, yields an empty immutable
            // list.
            return ImmutableList.of();
        }
    }

    public List<ShortcutPageRecord> getPageRecordList() {
        return pageRecordList;
    }

    /**
     * Reads the fields directly and has no try/catch, so a null element throws. For example,
     * records with ids 1 and 2 and steps with dataIds [2, -1, 1] give [(record 2, step 0), (record
     * 1, step 2)]. Steps without a matching record are mapped to null and then filtered out.
     */
    public List<Pair<ShortcutPageRecord, GNode>> getPageRecordPairList() {
        Map<Long, ShortcutPageRecord> map = new ArrayMap<>();
        if(pageRecordList != null) {
            for (ShortcutPageRecord pageRecord : pageRecordList) {
                map.put(pageRecord.getId(), pageRecord);
            }
        }
        if(graph != null) {
            return graph.stream().map(gNode -> {
                if (map.containsKey(gNode.getDataId())) {
                    return new Pair<>(map.get(gNode.getDataId()), gNode);
                }
                return null;
            }).filter(Objects::nonNull).collect(Collectors.toList());
        } else {
            return ImmutableList.of();
        }
    }

    public int getType() {
        return type;
    }

    public void setGraph(List<GNode> graph) {
        this.graph = graph;
    }

    public void setPageRecordList(List<ShortcutPageRecord> pageRecordList) {
        this.pageRecordList = pageRecordList;
    }

    public void setType(int type) {
        this.type = type;
    }
}
