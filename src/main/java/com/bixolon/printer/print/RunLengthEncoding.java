package com.bixolon.printer.print;

import android.util.Log;

import com.bixolon.printer.BixolonPrinter;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Encodes a 1-bit raster into blocks of printer commands, each block holding a slice of rows
 * compressed with zero and 0xFF runs.
 */
public class RunLengthEncoding {
	private static final String TAG = RunLengthEncoding.class.getSimpleName();
	
	private static byte[] RLE_COMMAND1 = new byte[] {0x08, 0x43, 0x52, 0x00, 0x00, 0x00, 0x00, 0x00};
	private static byte[] RLE_COMMAND3 = new byte[] {0x08, 0x43, 0x52, (byte) 0xFF, 0x00};
	
	private static int HEIGHT_OFFSET = 600;
	private static int CAPACITY = 172032;

	// Each block: RLE command1, width (low, high), height (low, high), compressed raster, RLE command3
	public static byte[] encode(byte[] data, int width, int height) {
		ByteBuffer buffer = ByteBuffer.allocate(CAPACITY);
		int srcPos = 0, streamSize = 0;
		int heightOffset = HEIGHT_OFFSET, colCount = 0;
		if (width % 8 == 0) {
			// Row bytes are width rounded up to whole bytes, e.g. width 575 gives 72 columns and a
			// block width of 576 dots.
			colCount = width / 8;
		} else {
			colCount = (width / 8) + 1;
		}
		boolean first  = true;
		while (height > 0) {
			if (height > heightOffset) {
				buffer.put(RLE_COMMAND1);	// RLE command1
				buffer.put((byte) ((colCount*8) % 256));	// width 1 byte
				buffer.put((byte) ((colCount*8) / 256));	// width 2 byte
				buffer.put((byte) (heightOffset % 256));	// height 1 byte
				buffer.put((byte) (heightOffset / 256));	// height 2 byte
				
				streamSize += colCount * heightOffset;
				if (BixolonPrinter.D) Log.d(TAG, "compress(" + data + ", " + buffer.position() + ", " + (colCount * heightOffset) + ", " + srcPos + ", " + streamSize + ")");
				// streamSize is the running end offset in data, so a run can never read past the
				// rows of this block.
				srcPos += compress(data, buffer, colCount * heightOffset, srcPos, streamSize);
				
				buffer.put(RLE_COMMAND3);	// RLE command3
				height -= heightOffset;
				// blocks after the first one are shorter
				if (first) {
					first = false;
					heightOffset = 300;
				}
			} else {
				buffer.put(RLE_COMMAND1);	// RLE command1
				buffer.put((byte) ((colCount*8) % 256));	// width 1 byte
				buffer.put((byte) ((colCount*8) / 256));	// width 2 byte
				buffer.put((byte) (height % 256));	// height 1 byte
				buffer.put((byte) (height / 256));	// height 2 byte
				
				streamSize += colCount * height;
				// The last block covers whatever rows remain, which is at most the current block
				// height.
				srcPos += compress(data, buffer, colCount * height, srcPos, streamSize);
				
				buffer.put(RLE_COMMAND3);	// RLE command3
				height = 0;
			}
		}
		
		// Only the written part of the fixed buffer is returned; the encoded stream must fit in
		// CAPACITY or put throws.
		byte[] newArray = Arrays.copyOfRange(buffer.array(), 0, buffer.position());
		if (BixolonPrinter.D) Log.i(TAG, "New array lenght: " + newArray.length);
		return newArray;
	}
	/**
	 * Compress data raster data.
	 * 
	 * @param data The point raster data for compress.
	 * @param buffer The buffer for data compress data. 
	 * @param streamSize The stream size 
	 * @param srcStartPos The starting position in the source array. 
	 * @param srcEndPos The end position in the source array.
	 * @return the number of source bytes consumed
	 */
	private static int compress(byte[] data, ByteBuffer buffer, int streamSize, int srcStartPos, int srcEndPos) {
		int i = 0;
		// Runs of 0x00 or 0xFF become the value followed by a count byte from 1 to 255; any other
		// byte is copied as is.
		for (i = 0; i < streamSize; i++) {
			if (data[i+srcStartPos] == (byte) 0) {
				int count = getCodeCount(data, (byte) 0, i+srcStartPos, srcEndPos); // find continuously zero value. the max value is 255.
				buffer.put((byte) 0);
				buffer.put((byte) count);
				// A run longer than 255 is split, and the next pass of the loop starts a new run
				// at the same value.
				i += count - 1; // -1 for i increment.				
			} else if ((data[i+srcStartPos] & 0xFF) == 255){	// byte to unsigned byte.
				int count = getCodeCount(data, (byte) 255, i+srcStartPos, srcEndPos); // find continuously 0xFF value. the max value is 255.
				buffer.put((byte) 255);
				buffer.put((byte) count);
				i += count - 1; // -1 for i increment.								
			} else {
				buffer.put(data[i+srcStartPos]);
			}
		}
		return i;
	}
	
	/**
	 * Calculate continuous data. min value is 1 and max value is 255;
	 * 
	 * @param data data for compress.
	 * @param value value for search.
	 * @param srcStartPos the starting position in the source array.
	 * @param srcEndPos calculate size
	 * @return the size of continuous data. min value is 1 and max value is 255;
	 */
	private static int getCodeCount(byte[] data, byte value, int srcStartPos, int srcEndPos) {
		// Counting stops at the first different byte, at srcEndPos, or at 255, so one count always
		// fits in a byte.
		int count = 0;
		for (int i = srcStartPos; i < srcEndPos; i++) {	// Check data position and data value.
			if (value == data[i]) {
				count++;
				if (count == 255)	// data max value 255, duplicate exit.
					break;
			} else {
				break;
			}
		}
		
		return count;
	}
}
