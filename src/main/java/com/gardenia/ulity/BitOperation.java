/*
 * Static bit helpers that read bits of a byte or byte array as "0"/"1" text, OR chosen bits into a
 * byte, and parse a binary string back into an int; bit 0 is the least significant.
 */
package com.gardenia.ulity;

import android.util.Log;

public class BitOperation {
	
	public static String CheckBit(byte data, int pos){
		
		// Sign extension means a negative byte reads as 1 for any pos above 7, e.g. (byte)0x80 at
		// pos 9 gives "1".
		return (((data >> pos) & 1) == 1) ? "1" : "0" ; 
		
	}

	public static String CheckBit(byte[] data, int pos){
		
		// Bits run across the array, so pos 9 is bit 1 of data[1].
		int index = pos / 8;
		int bitposition = pos % 8;		
		
		return (((data[index] >> bitposition) & 1) == 1) ? "1" : "0" ; 
		
	}
	
	/**
	 * Builds the bits from Mbit down to LBit, e.g. 13 with Mbit 3 and LBit 0 gives "1101"; it
	 * returns "" when Mbit is below LBit.
	 */
	public static String CheckBit(byte data, int Mbit, int LBit){

		
		String Result = "";

		for (int i = Mbit; i >= LBit; i--){
			Result = Result + CheckBit(data, i); 
		}
		
		return Result;
		
	}
	
	public static String CheckBit(byte[] data, int Mbit, int LBit){

		String Result = "";

		for (int i = Mbit; i >= LBit; i--){
			Result = Result + CheckBit(data, i); 
		}
		
		return Result;
		
	}
	
	/**
	 * Only sets bits, never clears them; b1 is bit 0 and b8 bit 7, and any value other than 1
	 * leaves that bit as it is.
	 */
	public static byte SetBit(byte data, int b1, int b2, int b3, int b4, int b5, int b6, int b7, int b8){
		
		Log.d("CheckBit","Bit : "+b8+" "+b7+" "+b6+" "+b5+" "+b4+" "+b3+" "+b2+" "+b1);
		
		if (b1==1){
			data |= 0x01;
		}
		
		if (b2==1){
			data |= 0x02;
		}
		
		if (b3==1){
			data |= 0x04;
		}
		
		if (b4==1){
			data |= 0x08;
		}
		
		if (b5==1){
			data |= 0x10;
		}
		
		if (b6==1){
			data |= 0x20;
		}
		
		if (b7==1){
			data |= 0x40;
		}
		
		if (b8==1){
			data |= 0x80;
		}
		
		return data;
		
	}
	
	
	/**
	 * Walks from the last character leftward, doubling the weight each step: "1101" gives 1+0+4+8
	 * = 13, and "" gives 0; a non-digit character throws NumberFormatException.
	 */
	public static int BitToInteger(String data){

		int Multi = 1;
		int Result = 0;

		for (int i = (data.length() - 1); i >= 0; i--){
			Result += Integer.valueOf(data.substring(i,i+1)) * Multi;
			Multi = Multi * 2;
		}
		
		return Result;
		
	}
	
}
