/*
 * Keeps the members that produce log texts and, on collectLogs, asks each one in the order added
 * and writes its text under its type.
 */
package com.alibaba.sdk.android.man.crashreporter.collector;

import com.alibaba.sdk.android.man.crashreporter.global.LogType;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The collectors of one {@link Collector}, each asked for its text when the logs are collected.
 */
final class CollectorGroup {

    /**
     * One member of the group: the text it collects, under its own type.
     */
    interface Member {
        LogType getType();

        String collect();
    }

    /**
     * A copy-on-write list lets members be added while a collection iterates its own snapshot.
     */
    private final List<Member> members = new CopyOnWriteArrayList<>();

    CollectorGroup(Collector owner) {
    }

    void add(Member member) {
        members.add(member);
    }

    void collectLogs(Map<LogType, String> logs) {
        for (Member member : members) {
            // The map is keyed by type, so a later member with the same type replaces an earlier
            // member's text.
            logs.put(member.getType(), member.collect());
        }
    }
}
