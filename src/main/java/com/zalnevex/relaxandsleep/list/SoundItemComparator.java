/*
 * Orders Sound items either by title or by favorite flag, chosen by onFavorite, which starts true.
 * In favorite mode favorites come first and all others compare equal, so a stable sort keeps their
 * earlier order.
 */
package com.zalnevex.relaxandsleep.list;

import java.util.Comparator;

public class SoundItemComparator implements Comparator {

	private boolean onFavorite = true;

	public boolean isOnFavorite() {
		return onFavorite;
	}

	public void setOnFavorite(boolean onFavorite) {
		this.onFavorite = onFavorite;
	}

	@Override
	public int compare(Object item1, Object item2) {
		int compared = 0;

		try {
			String itemName1 = ((Sound) item1).getTitle();
			String itemName2 = ((Sound) item2).getTitle();

			boolean itemFavorite1 = ((Sound) item1).isFavorite();
			boolean itemFavorite2 = ((Sound) item2).isFavorite();

			if (!onFavorite) {
				// A null first title sorts first; a null second title or a non-Sound argument
				// throws inside the try and counts as equal.
				if (itemName1 == null) {
					compared = -1;
				} else {
					compared = itemName1.compareTo(itemName2);
				}

			} else {
				if (itemFavorite1 == itemFavorite2) {
					compared = 0;
				} else {
					compared = (itemFavorite1) ? -10 : 10;
				}
			}

		} catch (Exception e) {
			compared = 0;
		}

		return compared;
	}
}
