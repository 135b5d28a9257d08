/*
 * Orders contacts by sort letters for the sectioned ring list. The resulting order is "@" first,
 * then "!", then ordinary keys by string comparison, and "#" last.
 */
package com.yw.store.ringhelper;

import java.util.Comparator;

public class PinyinComparator implements Comparator<ContactsSortModel> {
    @Override
    public int compare(ContactsSortModel o1, ContactsSortModel o2) {
	if (o1.getSortLetters().equals(o2.getSortLetters())) {
		return 0;
	}else if (o1.getSortLetters().equals("@")|| o2.getSortLetters().equals("#")) {
		return -1;
	}else if (o1.getSortLetters().equals("#") || o2.getSortLetters().equals("@")){
		return 1;
	}else if (o1.getSortLetters().equals("@")|| o2.getSortLetters().equals("!")) {
		return 1;
	}else if (o1.getSortLetters().equals("!")|| o2.getSortLetters().equals("@")){
		return -1;
	}else{
    	return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
    }
}
