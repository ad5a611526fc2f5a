/*
 * Tracks one round's lifecycle in ticks, with -1 marking a time not yet set. The package-private
 * mutators are meant to run in order: attachEncounter, which also copies the encounter's opponent
 * id and uuid, then markFightStarted, then markCompleted. getFightDurationTicks reads the times
 * they record.
 */
package com.example.examplemod.survival;

/** State of a single survival round: its enemy, encounter and fight timing. */
public final class SurvivalRound {
    private final int roundNumber;
    private final long createdTick;
    private long fightStartTick = -1L;
    private long endTick = -1L;
    private int activeEnemyEntityId = -1;
    private String activeEnemyUuid = "";
    private SurvivalEncounter encounter;
    private boolean completed;

    SurvivalRound(int roundNumber, long createdTick) {
        if (roundNumber < 1) throw new IllegalArgumentException("roundNumber must be >= 1");
        this.roundNumber = roundNumber;
        this.createdTick = createdTick;
    }

    public int getRoundNumber() { return roundNumber; }
    public long getCreatedTick() { return createdTick; }
    public long getFightStartTick() { return fightStartTick; }
    public long getEndTick() { return endTick; }
    public boolean isCompleted() { return completed; }
    public int getActiveEnemyEntityId() { return activeEnemyEntityId; }
    public String getActiveEnemyUuid() { return activeEnemyUuid; }
    public SurvivalEncounter getEncounter() { return encounter; }

    void attachEnemy(int entityId, String uuid) {
        activeEnemyEntityId = entityId;
        activeEnemyUuid = uuid == null ? "" : uuid;
    }

    void attachEncounter(SurvivalEncounter encounter) {
        this.encounter = encounter;
        if (encounter != null) attachEnemy(encounter.getOpponentEntityId(), encounter.getOpponentUuid());
    }

    void markFightStarted(long nowTick) {
        // Only the first call records the start tick, but encounter.start is forwarded on every
        // call.
        if (fightStartTick < 0L) fightStartTick = nowTick;
        if (encounter != null) encounter.start(nowTick);
    }

    void markCompleted(long nowTick) {
        // Repeated completion keeps the first end tick.
        if (completed) return;
        completed = true;
        endTick = nowTick;
    }

    public long getFightDurationTicks(long nowTick) {
        if (fightStartTick < 0L) return 0L;
        // While the round is unfinished the duration runs to nowTick: start 100, now 160 gives 60.
        // The max keeps an earlier nowTick from producing a negative value.
        long end = endTick >= 0L ? endTick : nowTick;
        return Math.max(0L, end - fightStartTick);
    }
}
