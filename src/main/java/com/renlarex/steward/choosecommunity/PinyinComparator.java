/*
 * Orders SortModel items by their index letter.
 */
package com.renlarex.steward.choosecommunity;

import java.util.Comparator;

/**
 * 按首字母排序, "@" 在最前, "#" 在最后.
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		// A null letter is treated as "#", so it sorts last. Other letters use String.compareTo,
		// which is case-sensitive, so "b" would come after "Z".
		String l1 = o1.getSortLetters() == null ? "#" : o1.getSortLetters();
		String l2 = o2.getSortLetters() == null ? "#" : o2.getSortLetters();
		if (l1.equals(l2)) {
			return 0;
		}
		if (l1.equals("@") || l2.equals("#")) {
			return -1;
		}
		if (l1.equals("#") || l2.equals("@")) {
			return 1;
		}
		return l1.compareTo(l2);
	}
}
