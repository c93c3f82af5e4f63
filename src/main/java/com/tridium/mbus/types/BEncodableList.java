package com.tridium.mbus.types;

import com.tridium.mbus.utils.MbusTextUtil;
import com.tridium.mbus.utils.MbusToolkit;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.baja.io.BIEncodable;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFloat;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BEncodableList is an immutable list of BIEncodable values.
 *
 */
public final class BEncodableList
  extends BSimple
{

////////////////////////////////////////////////////////////////
// BEncodableList
////////////////////////////////////////////////////////////////

  /**
   * An empty BEncodableList
   * @exclude 
   */
  public static final BEncodableList NULL =
    new BEncodableList(new BIEncodable[0]);

  /**
   * DEFAULT is the same instance as NULL, so decoding a short or empty string hands back the
   * shared empty list.
   */
  public static final BEncodableList DEFAULT = NULL;

  private final static char SEPARATOR = '|';

  /**
   * Factory method using a BIEncodable array.
   * This will create a clone of the array.
   */
  public static final BEncodableList make(BIEncodable[] ens)
  {
    // A null array gives the shared empty list instead of throwing.
    if (ens == null) return NULL;
    // The array is cloned so later writes to the caller's array cannot change this list. The clone
    // is shallow, so the elements themselves are shared.
    return new BEncodableList(ens.clone());
  }

  /**
   * Factory method using an int array.
   */
  public static final BEncodableList make(int[] n)
  {
    if (n == null) return NULL;
    BIEncodable[] ens = new BIEncodable[n.length];
    for(int i=0; i<n.length; ++i) ens[i] = BInteger.make(n[i]);
    return make(ens);
  }
  
  /**
   * Factory method using a long array.
   */
  public static final BEncodableList make(long[] l)
  {
    if (l == null) return NULL;
    BIEncodable[] ens = new BIEncodable[l.length];
    for(int i=0; i<l.length; ++i) ens[i] = BLong.make(l[i]);
    return make(ens);
  }

  /**
   * Factory method using a String array.
   */
  public static final BEncodableList make(String[] ss)
  {
    if (ss == null) return NULL;
    BIEncodable[] ens = new BIEncodable[ss.length];
    for(int i=0; i<ss.length; ++i) ens[i] = BString.make(ss[i]);
    return make(ens);
  }

  /**
   * Factory method using a double array.
   */
  public static final BEncodableList make(double[] d)
  {
    if (d == null) return NULL;
    BIEncodable[] ens = new BIEncodable[d.length];
    for(int i=0; i<d.length; ++i) ens[i] = BDouble.make(d[i]);
    return make(ens);
  }
  
  /**
   * Factory method using a float array.
   */
  public static final BEncodableList make(float[] f)
  {
    if (f == null) return NULL;
    BIEncodable[] ens = new BIEncodable[f.length];
    for(int i=0; i<f.length; ++i) ens[i] = BFloat.make(f[i]);
    return make(ens);
  }
  
  
  /**
   * Return the i'th BEncodable, 0 offset.
   */
  public final BIEncodable get(int i) {
	  // Valid indexes are 0 to size()-1; anything else throws ArrayIndexOutOfBoundsException.
	  return ens[i];
  }

  /**
   * Return the size of the BEncodableList.  
   */
  public final int size()
  {
    return ens.length;
  }
  
  /**
   * Return if this is an empty list of ens.
   */
  public final boolean isNull()
  {
	  
     return ens.length == 0;
  }

  /**
   *  Clone this object's ens array.
   */
  public final BIEncodable[] toArray()
  {
    // The caller gets its own array, so writing to it leaves this list unchanged.
    return ens.clone();
  }
 
  /**
   * Convert this object to an int array of BInteger values.
   * @throws ClassCastException
   */
  public final int[] toIntArray()
  {
	  int ints[] = new int[ens.length];
	  int index = 0;
	  for(int i=0; i<ens.length; ++i)
	  {
        // Every element must be a BInteger. A list built from long[] or String[] throws
        // ClassCastException here.
        ints[index++] = ((BInteger)ens[i]).getInt();
	  }
	  return ints;
  }

  /**
   * Convert this object to an long array of BLong values.
   * @throws ClassCastException
   */
  public final long[] toLongArray()
  {
	  long longs[] = new long[ens.length];
	  int index = 0;
	  for(int i=0; i<ens.length; ++i)
	  {
	    longs[index++] = ((BLong)ens[i]).getLong();
	  }
	  return longs;
  }

  /**
   * Convert this object to a String array of BString values.
   * @throws ClassCastException
   */
  public final String[] toStringArray()
  {
	  String strings[] = new String[ens.length];
	  int index = 0;
	  for(int i=0; i<ens.length; ++i)
	  {
		strings[index++] = ((BString)ens[i]).getString();
	  }
	  return strings;
  }

  /**
   * Convert this object to a double array of BDouble values.
   * @throws ClassCastException
   */
  public final double[] toDoubleArray()
  {
	  double doubles[] = new double[ens.length];
	  int index = 0;
	  for(int i=0; i<ens.length; ++i)
	  {
        doubles[index++] = ((BDouble)ens[i]).getDouble();
	  }
	  return doubles;
  }

  /**
   * Convert this object to a float array of BFloat values.
   * @throws ClassCastException
   */
  public final float[] toFloatArray()
  {
	  float floats[] = new float[ens.length];
	  int index = 0;
	  for(int i=0; i<ens.length; ++i)		  
	  {
	     floats[index++] = ((BFloat)ens[i]).getFloat();
	  }
	  return floats;
   }

  public final int hashCode()
  {
    if (hashCode == -1)
    {
      int h = 11;
      // XOR of the element hashes, seeded with 11. Element order does not change the hash, and a
      // pair of equal elements cancels out: [a, a] hashes to 11, the same as the empty list.
      for(int i=0; i<ens.length; ++i) h ^= ens[i].hashCode();
      hashCode = h;
	}
    return hashCode;
  }

  /**
   * Equality is element by element and in order, so the same elements in another order are not
   * equal.
   */
  public final boolean equals(Object other)
  {
    if (other instanceof BEncodableList)
    {
      BIEncodable[] x = ens;
      BIEncodable[] y = ((BEncodableList)other).ens;
      if (x.length != y.length) return false;
      for(int i=0; i<x.length; ++i)
        if (!x[i].equals(y[i])) return false;
      return true;
    }
    else return false;
  }
  
  
  public final void encode(DataOutput out) throws IOException
  {
	// The whole list goes out as one writeUTF string, which caps its encoded length at 65535
	// bytes.
	out.writeUTF(encodeToString());
  }

  public final BObject decode(DataInput in) throws IOException
  { 
    return decodeFromString(in.readUTF());
  }

  /**
   * The format is "<type of first element>|e0|e1|...". Only the first element's type is written,
   * so decode assumes every element has that type. An empty list encodes to "".
   */
  public final String encodeToString()
  {
    StringBuffer buf = new StringBuffer();
    if (ens.length > 0)
    {
      try
      {
    	//store the type of the first item so it can be instantiated
    	//during decode
    	buf.append(ens[0].getType().toString());
        for(int i=0; i<ens.length; ++i)
        {
          buf.append(SEPARATOR);
          //encode data
          buf.append(ens[i].encodeToString());
        }
      }
      catch (IOException e)
      {
        // On an IOException the error is logged and the partly built text is still returned.
        MbusToolkit.error("Error encoding encodables to string");
      }
    }
    return buf.toString();
  }

  public final BObject decodeFromString(String s) throws IOException
  {
	      
    // Length 0 or 1 holds no type and no element. This covers the "" that an empty list encodes
    // to.
    if (s.length() <= 1) return DEFAULT;
    
    // Element text must not contain '|', or the token count will no longer match the element
    // count.
    String[] tokens = MbusTextUtil.splitAndTrim(s, SEPARATOR);
    // Token 0 is the type name, so "T|1|2" gives 3 tokens and 2 elements.
    BIEncodable[] ens = new BIEncodable[tokens.length - 1]; //the first token is the type name
    
    try
    {
      BIEncodable en = null;
      for(int i=0; i<tokens.length; ++i)
      {          
    	if (i==0) { //instantiate en with the first encodable
     	  // An instance of the named type serves as the decoder for every following token.
     	  en = (BIEncodable) (Sys.getType(tokens[i]).getInstance());
    	} else {
    	  ens[i-1] = (BIEncodable) en.decodeFromString(tokens[i]);
    	} 
      }
    }
   catch(Exception e)
   {
	   // On failure the error is logged and thrown, as for any other text that does not decode.
	   MbusToolkit.error("Error parsing encodables", e); 
	   throw new IOException("Error parsing encodables: " + e);
   }
    
   return new BEncodableList(ens);
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  public final Type getType() { return TYPE; }
  private BIEncodable [] ens;
  private int hashCode;
   public static final Type TYPE;
  private void initFields() {  ens = null;
  hashCode = -1;}
   /**
    * The array is stored without copying, so callers must pass an array nobody else holds.
    */
   private BEncodableList(
      BIEncodable [] ens) { initFields(); this.ens = ens;}

//    static initializer
static
  {
      TYPE = Sys.loadType(BEncodableList.class);
  }
}
