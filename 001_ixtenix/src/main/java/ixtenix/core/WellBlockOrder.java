/*
 * Sorts chart blocks by a chosen well order. Each constant carries the display text that toString
 * returns. sortList sorts the given list in place with a comparator that looks only at blocks
 * holding a single well.
 */
package ixtenix.core;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import model2_1.Well;

public enum WellBlockOrder {
			ALPHA("Alphabetical"),
			NS("North - South"), SN("South - North"),
			WE("West - East"), EW("East - West");

			private WellBlockOrder(String str) {
				descr = str;
			}
			final String descr;
			@Override
			public String toString() {
				return descr;
			}


		public static void sortList(List<ChartBlock> bList, final WellBlockOrder order) {
			Collections.sort(bList, new Comparator<ChartBlock>() {
            @Override
            public int compare(ChartBlock o1, ChartBlock o2) {
							// A block with zero or several wells counts as having no well. Such
							// blocks tie with each other and sort before single-well blocks.
							Well well1 = (o1.getWells().size() == 1) ? o1.getWell() : null;
							Well well2 = (o2.getWells().size() == 1) ? o2.getWell() : null;
							if (well1 != null && well2 != null) {
											switch (order) {
															case NS:
																			// NS compares well2 against well1, so higher
																			// latitude comes first; a latitude of 60.1 sorts
																			// ahead of 58.4. A null value on either well breaks
																			// to the fallback below.
																			if (well1.getHeader().getLat_dec() != null && well2.getHeader().getLat_dec() != null) { // sometimes a null value makes its way into the header
																							return well2.getHeader().getLat_dec().compareTo(well1.getHeader().getLat_dec());
																			}
																			break;
															case SN:
																			if (well1.getHeader().getLat_dec() != null && well2.getHeader().getLat_dec() != null) {
																							return well1.getHeader().getLat_dec().compareTo(well2.getHeader().getLat_dec());
																			}
																			break;
															case WE:
																		if (well1.getHeader().getLong_dec() != null && well2.getHeader().getLong_dec() != null) {
																							return well1.getHeader().getLong_dec().compareTo(well2.getHeader().getLong_dec());
																			}
																			break;
															case EW:
																if (well1.getHeader().getLong_dec() != null && well2.getHeader().getLong_dec() != null) {
																							return  well2.getHeader().getLong_dec().compareTo(well1.getHeader().getLong_dec());
																			}
																				break;
											}
											// ALPHA, and any pair with a missing coordinate, uses
											// the wells' own compareTo.
											return well1.compareTo(well2);
							} else if (well1 == null && well2 == null) {
											return 0;
							} else {
											return (well1 == null) ? -1 : 1;
							}
            }
        });

		}

}
