package com.tridium.mbus.types;

import javax.baja.sys.BInteger;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;

/**
 * BMbusPrimaryAddressRange
 */
public final class BMbusPrimaryAddressRange
  extends BStruct
{ 
////////////////////////////////////////////////////////////////
// Slot overrides
//////////////////////////////////////////////////////////////// 
/**
* Slot for the <code>start</code> that is part of the range.
* 
* @see com.tridium.mbus.types.BMbusPrimaryAddressRange#getStart
* @see com.tridium.mbus.types.BMbusPrimaryAddressRange#setStart
*/ 
public static final Property start = newProperty(0,0, null);

/**
 * Get the <code>start</code> slot that is part of the range.
 */
public final int getStart() { return getInt(start); }

/**
 * Set the <code>start</code> slot.
 */
public final void setStart(int v) { setInt(start, v, null); }

/**
* Slot for the <code>end</code> that is part of the range.
* 
* @see com.tridium.mbus.types.BMbusPrimaryAddressRange#getEnd
* @see com.tridium.mbus.types.BMbusPrimaryAddressRange#setEnd
*/
public static final Property end = newProperty(0,250, null);

/**
* Get the <code>end</code> slot that is part of the range.
*/
public final int getEnd() { return getInt(end); }

/**
* Set the <code>end</code> slot.
*/
public final void setEnd(int v) { setInt(end, v, null); }


//////////////////////////////////////////////////////////////// 
// Class
//////////////////////////////////////////////////////////////// 
/** 
 * Get the Type for BMbusPrimaryAddressRange.
 */
public final Type getType() { return TYPE; }

public final static Type TYPE = Sys.loadType(BMbusPrimaryAddressRange.class);

////////////////////////////////////////////////////////////////
// Derived methods
////////////////////////////////////////////////////////////////

/**
 * Return an int[] containing all the addresses in the range
 */
public final int[] getRangeAsIntArray()
{
	// upper holds the larger bound and lower the smaller, so a reversed range still gives ascending
	// addresses; start 5 and end 2 give [2, 3, 4, 5].
	int upper = Math.max(getStart(), getEnd());
	int lower = Math.min(getStart(), getEnd());
	
	// Both ends are included, so start equal to end gives one address, and the default 0..250
	// gives 251.
	int[] range = new int[upper - lower + 1];
	int next = lower;
	
	for (int i = 0; i < range.length; i++)
	{
		range[i] = next++;
	}
	
	return range;
}

/**
 * Return an Array(BInteger) containing all the addresses in the range
 */
public final Array getRangeAsBIntegerArray()
{
	Array range = new Array(BInteger.class);
	
	// The bounds are ordered as in getRangeAsIntArray, so the BInteger list has the same ascending
	// content.
	int upper = Math.max(getStart(), getEnd());
	int lower = Math.min(getStart(), getEnd());
	int next = lower;
	
	for (int i = 0; i < (upper - lower + 1); i++)
	{
		range.add(BInteger.make(next++));
	}
	
	return range;	
}

}
