package com.dorlera.exam.geck.math;

import java.util.ArrayList;
import java.util.List;

/**
 * Knuth's <EM>Banker's sequence</EM>: all bit strings of a given length,
 * ordered by the number of set bits.
 *
 *    For <EM>n = 4</EM> bits elements, the sequence is:
 * <PRE>
 *  0000
 *  1000
 *  0100
 *  0010
 *  0001
 *  1100
 *  1010
 *  1001
 *  0110
 *  0101
 *  0011
 *  ...
 * </PRE>
 */

public class BankersSequence {

    // The length of bits 'string's we're computing.
    private int length;

    // One state variable, the accumulator is an array of int arrays.
    private List<int[]> accumulator;

    /**
     *  Create a new BankersSequence for length <EM>n</EM> bit strings.
     * @param length	The length of the bit strings in the Banker's Sequence.
     *
     */
    public BankersSequence(int length) {
        // Strings produced by generate have exactly this many entries.
        this.length = length;
    }

    /**
     *  Output one bit string built from the chosen bit indices.
     *  @param buffer	The ascending indices of the bits to set.
     *  @param position	The number of indices in buffer to use.
     */
    private void output(int[] buffer, int position) {
        // A new array is needed for each string: the accumulator keeps the reference, so one
        // shared array would leave every entry equal to the last string.
        int[] temp_string = new int[length];  // could be class-level member.
        int index = 0;

        for (int i = 0; i < length; i++) {
            // Buffer indices ascend, so one pass over the bits is enough to place them all.
            if(index < position && buffer[index] == i) {
                temp_string[i] = 1;
                ++index;
            } else
                temp_string[i] = 0;
        }
        accumulator.add(temp_string);
    }

    /**
     *  Recursively choose the indices of the set bits and output
     *  each complete choice.
     *  @param buffer	The ascending indices of the bits to set.
     *  @param position	The index in buffer being chosen.
     *  @param positions	How many bits need to be set.
     */
    private void generate(int buffer[], int position, int positions) {
        // Each level picks an index above the previous one, so every combination appears once, in
        // lexicographic order. For example, length 4 with 2 positions gives {0,1}, {0,2}, {0,3},
        // {1,2}..., which is 1100, 1010, 1001, 0110...
        if (position < positions) { // Still choosing bit indices.
            if (position == 0) {  // at beginning.
                for (int i = 0; i < length; i++) {
                    buffer[position] = i;
                    generate(buffer, position+1, positions);
                }
            } else {
                for (int i = buffer[position-1]+1; i < length; i++) {
                    buffer[position] = i;
                    generate(buffer, position+1, positions);
                }
            }
        } else {
            output(buffer, positions);
        }
    }

    /**
     * Set the state up, then call the workhorse recursively.
     * @param positions the number of bits to set for a particular output
     * @return An array of the output bit strings.
     */
    public int[][] generate(int positions) {
        int string[] = new int[length];	 // bit indices
        // Each call replaces the previous results. A positions value of 0 gives one all-zero
        // string, and one above length gives an empty array.
        accumulator = new ArrayList<int[]>();
        generate(string, 0, positions);
        return accumulator.toArray(new int[accumulator.size()][]);
    }

    /**
     * Prints every string for bit counts 0 through n, one per line.
     */
    public static void main(String[] argv) {
        if (argv.length != 1) {
            System.out.println("Usage: BankersSequence n");
            System.exit(1);
        }
        int length = Integer.parseInt(argv[0]);
        BankersSequence bankersSequence = new BankersSequence(length);
        for (int i = 0; i <= length; i++) {
            int[][] subsets = bankersSequence.generate(i);
            for (int[] temp_string : subsets) {
                for (int j = 0; j < length; j++) {
                    System.out.print(temp_string[j]);
                }
                System.out.println();
            }
        }
    }
}
