// Stand-in for the framework's bit-flag holder.
package psdi.util;

public class BitFlag {
	private long flags;

	public BitFlag(long flags) {
		this.flags = flags;
	}

	public boolean isFlagSet(long flag) {
		return (flags & flag) == flag;
	}
}
