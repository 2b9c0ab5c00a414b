package app.broadcast;

/**
 * Stand-in for the Calldorado SDK's pair unscrambler, which recovers strings that the code hides.
 * Those strings stay hidden: it decodes nothing and leaves the pair as it is.
 */
public final class CharScrambler {

    public static void unscramble(char[] pair, char key1, char key2, char key3, char key4) {
    }
}
