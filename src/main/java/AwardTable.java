/** Per-level medal scores and the goals each of the 18 campaign levels has (bit l of a mask = level l). */
final class AwardTable {
    /**
     * Indexed by level 0 to 17; gold rises by 2000 per level from 20000 to 52000, then jumps to
     * 60000 on the last level.
     */
    static final int[] goldScores = {
        20000, 22000, 24000, 26000, 28000, 30000, 32000, 34000, 36000,
        38000, 40000, 42000, 44000, 46000, 48000, 50000, 52000, 60000 };
    /**
     * Silver rises by 1000 per level from 12000 to 28000, then 32000 on the last level.
     */
    static final int[] silverScores = {
        12000, 13000, 14000, 15000, 16000, 17000, 18000, 19000, 20000,
        21000, 22000, 23000, 24000, 25000, 26000, 27000, 28000, 32000 };
    /**
     * The eighteen low bits are set, so every level from 0 to 17 has this goal.
     */
    private static final int CLEAR_LEVELS = 0x3FFFF;
    /**
     * Bits 1, 4, 7, 10, 13 and 16; MECH_LEVELS is the same pattern one level later (2, 5, 8, 11,
     * 14, 17).
     */
    private static final int VIP_LEVELS = 0x12492;
    private static final int MECH_LEVELS = 0x24924;
    /**
     * Bits 5, 11 and 16; PARATROOPER_LEVELS below sets bits 8 and 13.
     */
    private static final int TUNNEL_LEVELS = 0x10820;
    private static final int PARATROOPER_LEVELS = 0x2100;

    static boolean hasSecondGoal(int level) {
        return (CLEAR_LEVELS >> level & 1) != 0;
    }

    static boolean hasThirdGoal(int level) {
        return (VIP_LEVELS >> level & 1) != 0;
    }

    static boolean hasFourthGoal(int level) {
        return (MECH_LEVELS >> level & 1) != 0;
    }

    static boolean hasTunnelGoal(int level) {
        return (TUNNEL_LEVELS >> level & 1) != 0;
    }

    static boolean hasParatrooperGoal(int level) {
        return (PARATROOPER_LEVELS >> level & 1) != 0;
    }
}
