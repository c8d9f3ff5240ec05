/*
 * Maps integer channel ids to logo drawable resource ids through a static table that is filled
 * lazily on the first lookup. The public lookup calls the private loader, which fills the table
 * once, and then answers from the table with the caller's default for unknown ids. The table and
 * its loaded flag are static, so they are shared by every caller for the life of the process. Ids
 * missing from the table, such as 23 or 37, get the default, as does any id above the last entry.
 */
package se.valreria.view.list;

import android.util.SparseArray;

import se.valreria.R;

public class ChannelLogos {
	
	/**
	 * The initial capacity of 164 equals the number of entries the loader appends, so the backing
	 * arrays never grow while the table is filled. Keys are sparse and reach into the millions, so
	 * an array indexed by id would need millions of mostly empty slots.
	 */
	private static SparseArray<Integer> logoIds = new SparseArray<Integer>(164);
	/**
	 * Stays false until the first lookup and is never reset, so the table is built at most once
	 * per process.
	 */
	private static boolean loaded = false;
	
	// Returns the logo drawable for a channel id, or defaultLogo if none is known
	public static int getLogo(int channelId, int defaultLogo) {

		// Must run before the lookup, because the table is empty until the first load.
		loadLogos();
		// The SparseArray does a binary search over its sorted keys, so each lookup costs O(log n)
		// over the 164 entries. For example, channel 24327 returns its logo, while 23 returns
		// defaultLogo. The int default is boxed, and the result is unboxed. That is safe because
		// every stored value is a non-null resource id.
		return logoIds.get(channelId, defaultLogo);
	}
	
	private static void loadLogos()
	{
		if (!loaded)
		{
			// The flag is set before filling, and nothing in this method resets it, so later calls
			// skip the block entirely.
			loaded = true;
			// The keys are appended in strictly ascending order. For each key larger than all
			// existing ones, SparseArray.append simply adds it at the end. That keeps loading
			// linear and the key array sorted, as the binary-search lookup needs.
			logoIds.append(1, R.drawable.tvlogo_1);
			logoIds.append(2, R.drawable.tvlogo_2);
			logoIds.append(3, R.drawable.tvlogo_3);
			logoIds.append(4, R.drawable.tvlogo_4);
			logoIds.append(5, R.drawable.tvlogo_5);
			logoIds.append(6, R.drawable.tvlogo_6);
			logoIds.append(7, R.drawable.tvlogo_7);
			logoIds.append(8, R.drawable.tvlogo_8);
			logoIds.append(9, R.drawable.tvlogo_9);
			logoIds.append(10, R.drawable.tvlogo_10);
			logoIds.append(11, R.drawable.tvlogo_11);
			logoIds.append(12, R.drawable.tvlogo_12);
			logoIds.append(13, R.drawable.tvlogo_13);
			logoIds.append(14, R.drawable.tvlogo_14);
			logoIds.append(15, R.drawable.tvlogo_15);
			logoIds.append(16, R.drawable.tvlogo_16);
			logoIds.append(17, R.drawable.tvlogo_17);
			logoIds.append(18, R.drawable.tvlogo_18);
			logoIds.append(19, R.drawable.tvlogo_19);
			logoIds.append(20, R.drawable.tvlogo_20);
			logoIds.append(21, R.drawable.tvlogo_21);
			logoIds.append(22, R.drawable.tvlogo_22);
			// Id 23 is skipped, so lookups for it fall back to the caller's default, as they do
			// for the other gaps at 37, 39, 49, 56 and 58.
			logoIds.append(24, R.drawable.tvlogo_24);
			logoIds.append(25, R.drawable.tvlogo_25);
			logoIds.append(26, R.drawable.tvlogo_26);
			logoIds.append(27, R.drawable.tvlogo_27);
			logoIds.append(28, R.drawable.tvlogo_28);
			logoIds.append(29, R.drawable.tvlogo_29);
			logoIds.append(30, R.drawable.tvlogo_30);
			logoIds.append(31, R.drawable.tvlogo_31);
			logoIds.append(32, R.drawable.tvlogo_32);
			logoIds.append(33, R.drawable.tvlogo_33);
			logoIds.append(34, R.drawable.tvlogo_34);
			logoIds.append(35, R.drawable.tvlogo_35);
			logoIds.append(36, R.drawable.tvlogo_36);
			logoIds.append(38, R.drawable.tvlogo_38);
			logoIds.append(40, R.drawable.tvlogo_40);
			logoIds.append(41, R.drawable.tvlogo_41);
			logoIds.append(42, R.drawable.tvlogo_42);
			logoIds.append(43, R.drawable.tvlogo_43);
			logoIds.append(44, R.drawable.tvlogo_44);
			logoIds.append(45, R.drawable.tvlogo_45);
			logoIds.append(46, R.drawable.tvlogo_46);
			logoIds.append(47, R.drawable.tvlogo_47);
			logoIds.append(48, R.drawable.tvlogo_48);
			logoIds.append(50, R.drawable.tvlogo_50);
			logoIds.append(51, R.drawable.tvlogo_51);
			logoIds.append(52, R.drawable.tvlogo_52);
			logoIds.append(53, R.drawable.tvlogo_53);
			logoIds.append(54, R.drawable.tvlogo_54);
			logoIds.append(55, R.drawable.tvlogo_55);
			logoIds.append(57, R.drawable.tvlogo_57);
			logoIds.append(59, R.drawable.tvlogo_59);
			logoIds.append(60, R.drawable.tvlogo_60);
			// The keys jump from 60 to 24327 here. Ascending order must still hold across such
			// jumps for append to stay on its fast path.
			logoIds.append(24327, R.drawable.tvlogo_24327);
			logoIds.append(24328, R.drawable.tvlogo_24328);
			logoIds.append(24329, R.drawable.tvlogo_24329);
			logoIds.append(24330, R.drawable.tvlogo_24330);
			logoIds.append(24332, R.drawable.tvlogo_24332);
			logoIds.append(24333, R.drawable.tvlogo_24333);
			logoIds.append(24335, R.drawable.tvlogo_24335);
			logoIds.append(24336, R.drawable.tvlogo_24336);
			logoIds.append(24337, R.drawable.tvlogo_24337);
			logoIds.append(24338, R.drawable.tvlogo_24338);
			logoIds.append(24354, R.drawable.tvlogo_24354);
			// Each block of nearby ids is listed in increasing order, so the whole table stays
			// sorted even though the values come from separate ranges.
			logoIds.append(367964, R.drawable.tvlogo_367964);
			logoIds.append(368039, R.drawable.tvlogo_368039);
			logoIds.append(368040, R.drawable.tvlogo_368040);
			logoIds.append(368041, R.drawable.tvlogo_368041);
			logoIds.append(533925, R.drawable.tvlogo_533925);
			logoIds.append(557205, R.drawable.tvlogo_557205);
			logoIds.append(557206, R.drawable.tvlogo_557206);
			logoIds.append(557207, R.drawable.tvlogo_557207);
			logoIds.append(557208, R.drawable.tvlogo_557208);
			logoIds.append(557209, R.drawable.tvlogo_557209);
			logoIds.append(557210, R.drawable.tvlogo_557210);
			logoIds.append(557211, R.drawable.tvlogo_557211);
			logoIds.append(557212, R.drawable.tvlogo_557212);
			logoIds.append(557213, R.drawable.tvlogo_557213);
			logoIds.append(557214, R.drawable.tvlogo_557214);
			logoIds.append(557215, R.drawable.tvlogo_557215);
			logoIds.append(557216, R.drawable.tvlogo_557216);
			logoIds.append(557218, R.drawable.tvlogo_557218);
			logoIds.append(557219, R.drawable.tvlogo_557219);
			logoIds.append(557222, R.drawable.tvlogo_557222);
			logoIds.append(557223, R.drawable.tvlogo_557223);
			logoIds.append(557224, R.drawable.tvlogo_557224);
			logoIds.append(557225, R.drawable.tvlogo_557225);
			logoIds.append(557226, R.drawable.tvlogo_557226);
			logoIds.append(557227, R.drawable.tvlogo_557227);
			logoIds.append(557228, R.drawable.tvlogo_557228);
			logoIds.append(557229, R.drawable.tvlogo_557229);
			logoIds.append(557230, R.drawable.tvlogo_557230);
			logoIds.append(557231, R.drawable.tvlogo_557231);
			logoIds.append(558828, R.drawable.tvlogo_558828);
			logoIds.append(558829, R.drawable.tvlogo_558829);
			logoIds.append(571182, R.drawable.tvlogo_571182);
			logoIds.append(571183, R.drawable.tvlogo_571183);
			logoIds.append(571184, R.drawable.tvlogo_571184);
			logoIds.append(571185, R.drawable.tvlogo_571185);
			logoIds.append(571512, R.drawable.tvlogo_571512);
			logoIds.append(571781, R.drawable.tvlogo_571781);
			logoIds.append(599781, R.drawable.tvlogo_599781);
			logoIds.append(599782, R.drawable.tvlogo_599782);
			logoIds.append(599783, R.drawable.tvlogo_599783);
			logoIds.append(600004, R.drawable.tvlogo_600004);
			logoIds.append(600005, R.drawable.tvlogo_600005);
			logoIds.append(600006, R.drawable.tvlogo_600006);
			logoIds.append(931694, R.drawable.tvlogo_931694);
			logoIds.append(938258, R.drawable.tvlogo_938258);
			logoIds.append(938259, R.drawable.tvlogo_938259);
			// From here the keys pass one million. They still fit in an int, which is the key type
			// the SparseArray uses.
			logoIds.append(1808108, R.drawable.tvlogo_1808108);
			logoIds.append(1851569, R.drawable.tvlogo_1851569);
			logoIds.append(1851570, R.drawable.tvlogo_1851570);
			logoIds.append(1851571, R.drawable.tvlogo_1851571);
			logoIds.append(1852761, R.drawable.tvlogo_1852761);
			logoIds.append(1853153, R.drawable.tvlogo_1853153);
			logoIds.append(1853704, R.drawable.tvlogo_1853704);
			logoIds.append(1853705, R.drawable.tvlogo_1853705);
			logoIds.append(1921684, R.drawable.tvlogo_1921684);
			logoIds.append(1921685, R.drawable.tvlogo_1921685);
			logoIds.append(1921686, R.drawable.tvlogo_1921686);
			logoIds.append(1921687, R.drawable.tvlogo_1921687);
			logoIds.append(1921688, R.drawable.tvlogo_1921688);
			logoIds.append(1921689, R.drawable.tvlogo_1921689);
			logoIds.append(1921690, R.drawable.tvlogo_1921690);
			logoIds.append(1921692, R.drawable.tvlogo_1921692);
			logoIds.append(1921693, R.drawable.tvlogo_1921693);
			logoIds.append(1921694, R.drawable.tvlogo_1921694);
			logoIds.append(1921695, R.drawable.tvlogo_1921695);
			logoIds.append(1921696, R.drawable.tvlogo_1921696);
			logoIds.append(1921697, R.drawable.tvlogo_1921697);
			logoIds.append(1921698, R.drawable.tvlogo_1921698);
			logoIds.append(1921699, R.drawable.tvlogo_1921699);
			logoIds.append(2186660, R.drawable.tvlogo_2186660);
			logoIds.append(2484046, R.drawable.tvlogo_2484046);
			logoIds.append(2925177, R.drawable.tvlogo_2925177);
			logoIds.append(2925178, R.drawable.tvlogo_2925178);
			// Runs of consecutive ids like this one each need their own entry. The table has no
			// ranges, so a missing id in a run returns the default.
			logoIds.append(4919928, R.drawable.tvlogo_4919928);
			logoIds.append(4919929, R.drawable.tvlogo_4919929);
			logoIds.append(4919930, R.drawable.tvlogo_4919930);
			logoIds.append(4919931, R.drawable.tvlogo_4919931);
			logoIds.append(4919932, R.drawable.tvlogo_4919932);
			logoIds.append(4919933, R.drawable.tvlogo_4919933);
			logoIds.append(4919934, R.drawable.tvlogo_4919934);
			logoIds.append(4919935, R.drawable.tvlogo_4919935);
			logoIds.append(4920336, R.drawable.tvlogo_4920336);
			logoIds.append(4920490, R.drawable.tvlogo_4920490);
			logoIds.append(4920559, R.drawable.tvlogo_4920559);
			logoIds.append(4920560, R.drawable.tvlogo_4920560);
			logoIds.append(4920561, R.drawable.tvlogo_4920561);
			logoIds.append(4920562, R.drawable.tvlogo_4920562);
			logoIds.append(4920563, R.drawable.tvlogo_4920563);
			logoIds.append(4920564, R.drawable.tvlogo_4920564);
			logoIds.append(4920565, R.drawable.tvlogo_4920565);
			logoIds.append(4920566, R.drawable.tvlogo_4920566);
			logoIds.append(4920567, R.drawable.tvlogo_4920567);
			logoIds.append(4920568, R.drawable.tvlogo_4920568);
			logoIds.append(4920818, R.drawable.tvlogo_4920818);
			logoIds.append(4921103, R.drawable.tvlogo_4921103);
			logoIds.append(4921104, R.drawable.tvlogo_4921104);
			logoIds.append(4921105, R.drawable.tvlogo_4921105);
			logoIds.append(4921106, R.drawable.tvlogo_4921106);
			// This last entry holds the largest key, and any id above it misses. A new entry
			// should keep the keys ascending. An out-of-order key still works, because append then
			// falls back to put's sorted insertion, but it shifts elements. Adding entries past
			// 164 also makes the backing arrays grow unless the capacity is raised.
			logoIds.append(4921107, R.drawable.tvlogo_4921107);

		}
	}
	
}
