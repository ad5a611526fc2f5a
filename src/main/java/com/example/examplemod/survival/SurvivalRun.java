/*
 * Tracks one survival run on the server: the players, round counter, completed rounds, roster
 * history, the double-or-nothing flags and the final rewards. The public methods move the state
 * through a fixed path: LOBBY, then start, beginFight, completeRound, beginIntermission and
 * prepareNextRound. That last call loops back to PRE_FIGHT. cashOut, fail or finish end the run in
 * a terminal state. Each step checks the current state and returns false instead of throwing when
 * called out of order. Every change goes through transition so the tick of the last change stays
 * current.
 */
package com.example.examplemod.survival;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Server-side mutable run state. */
public final class SurvivalRun {
    private final long runId;
    private final long createdTick;
    /**
     * Keyed by player UUID string. LinkedHashMap keeps join order, so getPlayers and the
     * rounds-cleared loop visit players in the order they were added.
     */
    private final Map<String, SurvivalPlayerStats> players =
            new LinkedHashMap<>();
    /**
     * Append-only; completeRound adds each finished round once, in round order.
     */
    private final List<SurvivalRound> completedRounds = new ArrayList<>();
    private SurvivalState state = SurvivalState.LOBBY;
    private SurvivalRound currentRound;
    /**
     * Zero while in the lobby; start sets it to 1 and prepareNextRound raises it by one per round.
     */
    private int roundNumber;
    private long startedTick = -1L;
    private SurvivalOpponentDefinition configuredOpponent;
    private SurvivalOpponentDefinition rosterSeedOpponent;
    private SurvivalType survivalType = SurvivalType.MIXED;

    /**
     * Caps recentRosterIds only; rosterLastSeenRound is not trimmed by this limit.
     */
    private static final int RECENT_ROSTER_LIMIT = 8;

    /**
     * Oldest first, duplicates allowed; rememberRosterId drops from the front once the list grows
     * past the limit.
     */
    private final List<String> recentRosterIds = new ArrayList<>();
    /**
     * Keys are lowercased ids, so one entry per id regardless of case; it keeps every id seen
     * until setSurvivalType clears it.
     */
    private final Map<String, Integer> rosterLastSeenRound =
            new LinkedHashMap<>();
    private boolean lastRosterWasNpcDbc;

    /**
     * Chance to double down after a completed round. The offer is rolled
     * deterministically from the run ID and round number, so advancing
     * through screens cannot reroll it. It never appears after a double-or-
     * nothing round.
     */
    private static final double DOUBLE_OR_NOTHING_OFFER_CHANCE = 0.35D;
    /**
     * Offered is set by completeRound, armed by armDoubleOrNothing, and prepareNextRound moves
     * armed into round, so a fight is double-or-nothing only in the round right after acceptance.
     */
    private boolean doubleOrNothingOffered;
    private boolean doubleOrNothingArmed;
    private boolean doubleOrNothingRound;
    private long stateChangedTick;
    private long finishedTick = -1L;
    private boolean cashedOut;
    /**
     * Stays empty until cashOut, fail or finish sets it.
     */
    private String endReason = "";
    private boolean rewardsFinalized;
    /**
     * Also used in place of a null or empty rank passed to setFinalRewards.
     */
    private String finalRank = "D";
    private int finalTpReward;
    private int finalExpReward;
    private long finalHakiExpReward;
    private long finalSwordExpReward;
    private boolean terminalResultsPresented;

    SurvivalRun(long runId, long createdTick) {
        this.runId = runId;
        this.createdTick = createdTick;
        this.stateChangedTick = createdTick;
    }

    public long getRunId() { return runId; }

    public long getCreatedTick() { return createdTick; }

    public SurvivalState getState() { return state; }

    public int getRoundNumber() { return roundNumber; }

    public SurvivalRound getCurrentRound() { return currentRound; }

    /** Server tick on which the current state was entered. */
    public long getStateChangedTick() { return stateChangedTick; }

    /** Server tick on which the run ended; negative until then. */
    public long getFinishedTick() { return finishedTick; }

    public boolean isCashedOut() { return cashedOut; }

    public String getEndReason() { return endReason; }

    /** Server tick on which the run started; negative until then. */
    public long getStartedTick() { return startedTick; }

    public SurvivalOpponentDefinition getConfiguredOpponent() { return configuredOpponent; }

    /**
     * Opponent used to seed roster generation, falling back to the
     * configured opponent when none was set.
     */
    public SurvivalOpponentDefinition getRosterSeedOpponent() {
        // An explicit seed wins; with none set, roster generation falls back to the configured
        // opponent, which may itself be null.
        return rosterSeedOpponent != null
                ? rosterSeedOpponent : configuredOpponent;
    }

    public void setRosterSeedOpponent(SurvivalOpponentDefinition seed) {
        // Outside these states the call is ignored with no return value, so callers cannot tell it
        // had no effect.
        if (state == SurvivalState.LOBBY
                || state == SurvivalState.PRE_FIGHT
                || state == SurvivalState.INTERMISSION) {
            rosterSeedOpponent = seed;
        }
    }

    public SurvivalType getSurvivalType() { return survivalType; }

    public void setSurvivalType(SurvivalType type) {
        if (state == SurvivalState.LOBBY || state == SurvivalState.PRE_FIGHT
                || state == SurvivalState.INTERMISSION) {
            // Null becomes MIXED. Any accepted call, even with the same type, also forgets the
            // recent-roster list, the last-seen rounds and the NPC flag.
            survivalType = type == null ? SurvivalType.MIXED : type;
            recentRosterIds.clear();
            rosterLastSeenRound.clear();
            lastRosterWasNpcDbc = false;
        }
    }

    public boolean wasRecentRosterId(String id) {
        if (id == null || id.length() == 0) {
            return false;
        }
        for (int i = 0; i < recentRosterIds.size(); i++) {
            // Case-insensitive linear scan over at most RECENT_ROSTER_LIMIT entries; null or empty
            // ids never match.
            if (id.equalsIgnoreCase(recentRosterIds.get(i))) {
                return true;
            }
        }
        return false;
    }

    public void rememberRosterId(String id) {
        // Before start roundNumber is 0, so the id is recorded as seen in round 1.
        rememberRosterId(id, Math.max(1, roundNumber));
    }

    public void rememberRosterId(String id, int round) {
        if (id == null || id.length() == 0) {
            return;
        }
        recentRosterIds.add(id);
        // A loop rather than a single removal; with the limit of 8, the ninth id added pushes out
        // the first.
        while (recentRosterIds.size() > RECENT_ROSTER_LIMIT) {
            recentRosterIds.remove(0);
        }
        // Lowercased with Locale.ROOT so getRosterLastSeenRound matches any casing; a round below
        // 1 is stored as 1.
        rosterLastSeenRound.put(id.toLowerCase(Locale.ROOT), Math.max(1, round));
    }

    public int getRosterLastSeenRound(String id) {
        if (id == null || id.length() == 0) {
            return -1;
        }
        Integer value = rosterLastSeenRound.get(id.toLowerCase(Locale.ROOT));
        // -1 means the id was never remembered since the last type change.
        return value == null ? -1 : value.intValue();
    }

    public boolean wasLastRosterNpcDbc() { return lastRosterWasNpcDbc; }

    public void setLastRosterWasNpcDbc(boolean value) {
        lastRosterWasNpcDbc = value;
    }

    /** True when a double-or-nothing fight is offered for the next round. */
    public boolean isDoubleOrNothingOffered() { return doubleOrNothingOffered; }

    /** True when the next round has been accepted as double-or-nothing. */
    public boolean isDoubleOrNothingArmed() { return doubleOrNothingArmed; }

    /** True for the current double-or-nothing fight. */
    public boolean isDoubleOrNothingRound() { return doubleOrNothingRound; }

    public boolean armDoubleOrNothing() {
        // Accepting needs ROUND_COMPLETE and a pending offer; a second call after arming returns
        // false.
        if (state != SurvivalState.ROUND_COMPLETE
                || !doubleOrNothingOffered
                || doubleOrNothingArmed) {
            return false;
        }
        // The offer is consumed here, so beginIntermission clearing it later does not undo the
        // acceptance.
        doubleOrNothingOffered = false;
        doubleOrNothingArmed = true;
        return true;
    }

    public boolean isRewardsFinalized() { return rewardsFinalized; }
    public String getFinalRank() { return finalRank; }
    public int getFinalTpReward() { return finalTpReward; }
    public int getFinalExpReward() { return finalExpReward; }
    public long getFinalHakiExpReward() { return finalHakiExpReward; }
    public long getFinalSwordExpReward() { return finalSwordExpReward; }
    public boolean isTerminalResultsPresented() { return terminalResultsPresented; }
    public void markTerminalResultsPresented() { terminalResultsPresented = true; }

    public void setFinalRewards(String rank, int tp, int exp,
            long hakiExp, long swordExp) {
        // The first call fixes the results; later calls are ignored, so rewards cannot be
        // recomputed or granted twice through this object.
        if (rewardsFinalized) return;
        rewardsFinalized = true;
        // Inputs are normalised: rank null or "" becomes "D", and negative amounts become 0, e.g.
        // tp -5 stores 0.
        finalRank = rank != null && rank.length() != 0 ? rank : "D";
        finalTpReward = Math.max(0, tp);
        finalExpReward = Math.max(0, exp);
        finalHakiExpReward = Math.max(0L, hakiExp);
        finalSwordExpReward = Math.max(0L, swordExp);
    }

    /** Only applies in the LOBBY, PRE_FIGHT or INTERMISSION states. */
    public void setConfiguredOpponent(SurvivalOpponentDefinition configuredOpponent) {
        // Calls outside these states are ignored silently.
        if (state == SurvivalState.LOBBY || state == SurvivalState.PRE_FIGHT || state == SurvivalState.INTERMISSION) {
            this.configuredOpponent = configuredOpponent;
        }
    }

    public boolean isTerminal() {
        return state == SurvivalState.RUN_COMPLETE || state == SurvivalState.FAILED;
    }

    /** Ticks from start (or creation) until finish (or now). */
    public long getRunDurationTicks(long nowTick) {
        // Example: started at tick 100, not finished, now 160 gives 60. A clock earlier than the
        // start is clamped to 0.
        long begin = startedTick >= 0L ? startedTick : createdTick;
        long end = finishedTick >= 0L ? finishedTick : nowTick;
        return Math.max(0L, end - begin);
    }

    public Collection<SurvivalPlayerStats> getPlayers() {
        // Read-only view over the live map, so it reflects later joins and removals.
        return Collections.unmodifiableCollection(players.values());
    }
    public SurvivalPlayerStats getPlayer(String uuid) {
        return uuid == null ? null : players.get(uuid);
    }

    /** Roster can be edited only before the survival starts. */
    public boolean addPlayer(String uuid, String name) {
        // Joining needs the LOBBY state and a non-empty UUID.
        if (state != SurvivalState.LOBBY || uuid == null || uuid.length() == 0) return false;
        SurvivalPlayerStats existing = players.get(uuid);
        // A repeat join only refreshes the display name and still reports success.
        if (existing != null) {
            existing.setName(name);
            return true;
        }
        players.put(uuid, new SurvivalPlayerStats(uuid, name));
        return true;
    }

    public boolean removePlayer(String uuid) {
        // False when not in the lobby, for a null UUID, or when the UUID was never added.
        return state == SurvivalState.LOBBY && uuid != null &&
                players.remove(uuid) != null;
    }

    /** Starts the first round. */
    public boolean start(long nowTick) {
        // A run cannot start with an empty roster; the first round record is created here with the
        // start tick.
        if (state != SurvivalState.LOBBY || players.isEmpty()) return false;
        roundNumber = 1;
        startedTick = nowTick;
        currentRound = new SurvivalRound(roundNumber, nowTick);
        transition(SurvivalState.PRE_FIGHT, nowTick);
        return true;
    }

    public boolean beginFight(long nowTick) {
        if (state != SurvivalState.PRE_FIGHT || currentRound == null) return false;
        currentRound.markFightStarted(nowTick);
        transition(SurvivalState.FIGHTING, nowTick);
        return true;
    }

    public boolean completeRound(long nowTick) {
        // The isCompleted check stops a round from being added to completedRounds twice.
        if (state != SurvivalState.FIGHTING || currentRound == null ||
                currentRound.isCompleted()) return false;
        currentRound.markCompleted(nowTick);
        completedRounds.add(currentRound);
        // Every player in the roster is credited, with no per-player survival check.
        for (SurvivalPlayerStats player : players.values()) {
            player.incrementRoundsCleared();
        }
        // Short-circuits: after a double-or-nothing round no random value is drawn and no offer is
        // made; otherwise the roll for this run and round must fall below the chance.
        doubleOrNothingOffered = !doubleOrNothingRound
                && SurvivalRandom.random(runId, roundNumber, -3408696056142333519L).nextDouble()
                        < DOUBLE_OR_NOTHING_OFFER_CHANCE;
        transition(SurvivalState.ROUND_COMPLETE, nowTick);
        return true;
    }

    /** Enters the intermission after a completed round. */
    public boolean beginIntermission(long nowTick) {
        if (state != SurvivalState.ROUND_COMPLETE) {
            return false;
        }
        // An offer not accepted by now lapses; an armed acceptance is kept for prepareNextRound.
        doubleOrNothingOffered = false;
        transition(SurvivalState.INTERMISSION, nowTick);
        return true;
    }

    /** Moves to the next PRE_FIGHT phase and creates its round record. */
    public boolean prepareNextRound(long nowTick) {
        if (state != SurvivalState.INTERMISSION) {
            return false;
        }
        // Numeric saturation avoids wrapping to an invalid non-positive round.
        if (roundNumber == Integer.MAX_VALUE) {
            return false;
        }
        roundNumber++;
        // Copying then clearing armed means the next round is double-or-nothing only if accepted,
        // and a later round reverts to normal unless armed again.
        doubleOrNothingRound = doubleOrNothingArmed;
        doubleOrNothingArmed = false;
        currentRound = new SurvivalRound(roundNumber, nowTick);
        transition(SurvivalState.PRE_FIGHT, nowTick);
        return true;
    }

    /** Banks the run once a round is complete. */
    public boolean cashOut(long nowTick) {
        // Cashing out is only possible between fights, never during PRE_FIGHT or FIGHTING.
        if (state != SurvivalState.ROUND_COMPLETE &&
                state != SurvivalState.INTERMISSION) return false;
        cashedOut = true;
        endReason = "CASH_OUT";
        finishedTick = nowTick;
        transition(SurvivalState.RUN_COMPLETE, nowTick);
        return true;
    }

    public boolean fail(long nowTick, String reason) {
        // Any non-terminal state except IDLE can fail, including LOBBY and mid-fight.
        if (isTerminal() || state == SurvivalState.IDLE) return false;
        cashedOut = false;
        // A null or empty reason is recorded as "FAILED".
        endReason = reason == null || reason.length() == 0 ? "FAILED" : reason;
        finishedTick = nowTick;
        transition(SurvivalState.FAILED, nowTick);
        return true;
    }

    /** Marks a normally completed run, regardless of whether it was cashed out. */
    public boolean finish(long nowTick, String reason) {
        // Unlike cashOut, this accepts any non-terminal state, IDLE and mid-fight included, and
        // leaves cashedOut unchanged.
        if (isTerminal()) {
            return false;
        }
        endReason = reason == null || reason.length() == 0
                ? "COMPLETE" : reason;
        finishedTick = nowTick;
        transition(SurvivalState.RUN_COMPLETE, nowTick);
        return true;
    }

    public List<SurvivalRound> getCompletedRounds() {
        return Collections.unmodifiableList(completedRounds);
    }

    private void transition(SurvivalState next, long nowTick) {
        // Every state change passes through here, so stateChangedTick always matches the latest
        // transition.
        state = next;
        stateChangedTick = nowTick;
    }
}
