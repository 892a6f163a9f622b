/*
 * Builds commands of type T and parses received bytes back into commands. Frame numbers come from
 * the topmost parent builder, counting 0 to 254 and then wrapping to 0, so nested builders share
 * one sequence.
 */
package com.soldanix.bean.base;

public abstract class CmdBuilder<T extends Cmd> {
    public CmdBuilder<?> ParentCmdBuilder = null;
    private int nextFrameNumber = 0;
    protected T cmd;

    public abstract Cmd fromByteArray(byte[] data);

    protected int getNextFrameNumber() {
        if (ParentCmdBuilder != null) {
            return ParentCmdBuilder.getNextFrameNumber();
        } else {
            if (nextFrameNumber >= 255) {
                nextFrameNumber = 0;
            }
            return nextFrameNumber++;
        }
    }

    public abstract void reset();

    public Cmd build() {
        reset();
        return cmd;
    }
}
