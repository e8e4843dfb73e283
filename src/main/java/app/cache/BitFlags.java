/*
 * Builds an int bit mask by setting one bit for each added position.
 */
package app.cache;

public final class BitFlags {

    public int flags = 0;

    public int getFlags() {
        return flags;
    }

    public BitFlags addFlag(int flag) {
        // For example, addFlag(0) then addFlag(3) gives binary 1001, which is 9.
        flags |= 1 << flag;
        return this;
    }

}
