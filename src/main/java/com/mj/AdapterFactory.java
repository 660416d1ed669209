/*
 * Maps a ration's network type to a new adapter, built with the given layout and ration; every
 * call makes a fresh adapter. The case numbers match the keys of AdState.adNames.
 */
package com.mj;

import com.mj.adapters.CaseeAdapter;
import com.mj.adapters.DiandongAdapter;
import com.mj.adapters.DomobAdapter;
import com.mj.adapters.FractalAdapter;
import com.mj.adapters.GreystripeAdapter;
import com.mj.adapters.InmobiAdapter;
import com.mj.adapters.LmMobAdapter;
import com.mj.adapters.LsenseAdapter;
import com.mj.adapters.MdotMAdapter;
import com.mj.adapters.MillennialAdapter;
import com.mj.adapters.MjExchangeAdapter;
import com.mj.obj.Ration;

/**
 * The adapter for a ration's network type (the numbers of AdState.adNames).
 */
public class AdapterFactory {
	public AdapterBase createAdapter(MjLayout layout, Ration ration) {
		switch (ration.type) {
		case 1:
			return new MjExchangeAdapter(layout, ration);
		case 5:
			return new CaseeAdapter(layout, ration);
		case 7:
			return new DomobAdapter(layout, ration);
		case 14:
			return new GreystripeAdapter(layout, ration);
		case 15:
			return new MillennialAdapter(layout, ration);
		case 17:
			return new LsenseAdapter(layout, ration);
		case 21:
			return new InmobiAdapter(layout, ration);
		case 23:
			return new MdotMAdapter(layout, ration);
		case 26:
			return new DiandongAdapter(layout, ration);
		case 27:
			return new FractalAdapter(layout, ration);
		case 28:
			return new LmMobAdapter(layout, ration);
		// Unknown types get null, including 0, which RationSelector stores when a ration has no
		// "type" field. Callers must check for null before loading.
		default:
			return null;
		}
	}
}
