/*
 * Holds one candidate set of AI parameters, one byte per gene packed into a BitSet, together with
 * the match record it has built up. A genome is made at random, from configuration values, by
 * breeding, or by changing one gene; every genome except the configured one starts with an empty
 * record. win, draw and loss add to the record, while fitness and compareTo rank genomes by it.
 * getInstance turns the bytes into a playable domain, with each gene written as an unsigned value
 * from 0 to 255.
 */
package aiai.analysis.genetic;

import aiai.core.domain.Domain;
import aiai.core.domain.DomainWrapper;
import aiai.core.utility.json.JSONUtilities;

import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

public class Genome implements Comparable<Genome> {
    /**
     * Gene i occupies bits 8i to 8i+7, following how BitSet.valueOf lays out byte i. toByteArray
     * drops trailing zero bytes, so readers pad the array or treat missing bytes as 0.
     */
    final BitSet bits;
    final int numGenes;
    int numTests;
    /**
     * The weighted score: 2 per win plus a small depth-and-length bonus, 1 per draw, 0 per loss.
     */
    double total;
    /**
     * The same tally without the bonus.
     */
    double rawTotal;
    /**
     * Sums over all games; dividing by numTests gives the means.
     */
    double gameLengths;
    double meanDepths;

    Genome(int numGenes) {
        this.numGenes = numGenes;
        // nextInt(255) yields 0 to 254, so a random gene never starts at 255.
        this.bits = BitSet.valueOf(randomBytes(numGenes));
    }

    Genome(int numGenes, BitSet bits) {
        this.numGenes = numGenes;
        this.bits = bits;
    }

    /**
     * Every name in genes needs an integer entry in map, or trim or parseInt throws. Values wrap
     * to a byte, so 200 is stored as -56 and read back as 200. total and numTests come from the
     * map when present, and the other stats start at 0.
     */
    Genome(List<String> genes, Map<String, String> map) {
        this.numGenes = genes.size();
        byte[] bytes = new byte[numGenes];
        for (int i = 0; i < numGenes; i++) {
            bytes[i] = (byte) Integer.parseInt(map.get(genes.get(i)).trim());
        }
        this.bits = BitSet.valueOf(bytes);
        String temp = map.get("total");
        this.total = temp == null ? 0 : Double.parseDouble(temp.trim());
        temp = map.get("numTests");
        this.numTests = temp == null ? 0 : Integer.parseInt(temp.trim());
    }

    private static byte[] randomBytes(int numGenes) {
        byte[] bytes = new byte[numGenes];
        for (int i = 0; i < numGenes; i++) {
            bytes[i] = (byte) ThreadLocalRandom.current().nextInt(255);
        }
        return bytes;
    }

    // Either exchange whole genes or mix individual bits from both parents, then mutate
    Genome breedWith(Genome mate, double mutationRate, boolean wholeGenes) {
        if (wholeGenes) {
            // copyOf pads to numGenes because toByteArray omits trailing zero bytes.
            byte[] currentBytes = Arrays.copyOf(bits.toByteArray(), numGenes);
            byte[] mateBytes = Arrays.copyOf(mate.bits.toByteArray(), numGenes);
            byte[] childBytes = currentBytes.clone();
            for (int i = 0; i < childBytes.length; i++) {
                // Each gene comes from the mate with probability one half; mutationRate is not
                // applied on this path.
                if (ThreadLocalRandom.current().nextInt(2) == 1) {
                    childBytes[i] = mateBytes[i];
                }
            }
            BitSet newBits = BitSet.valueOf(childBytes);
            return new Genome(numGenes, newBits);
        }

        // Uniform bit crossover: the random mask keeps this genome's bits where it is set and the
        // mate's bits where it is clear. crossover2 is the complement of the mask over exactly
        // numGenes * 8 bits.
        BitSet crossover1 = BitSet.valueOf(randomBytes(numGenes));
        BitSet crossover2 = new BitSet();
        crossover2.or(crossover1);
        crossover2.flip(0, numGenes * 8);
        crossover1.and(bits);
        crossover2.and(mate.bits);
        crossover1.or(crossover2);

        for (int b = 0; b < numGenes * 8; b++) {
            if (ThreadLocalRandom.current().nextDouble() <= mutationRate) {
                // Each bit is flipped independently with probability mutationRate
                crossover1.flip(b);
            }
        }
        return new Genome(numGenes, crossover1);
    }

    /**
     * Example: meanDepth 6 over 40 moves adds 2 + (6 + 0.025) / 20 = 2.30125, so among equal
     * results deeper and shorter wins rank higher. A length below 1 counts as a length bonus of 1.
     */
    void win(int gameLength, long tgame, double meanDepth) {
        this.total += 2.0 + (meanDepth + (gameLength < 1 ? 1 : 1.0 / gameLength)) / 20;
        this.rawTotal += 2.0;
        this.gameLengths += gameLength;
        this.meanDepths += meanDepth;
        numTests++;
    }

    void draw(int gameLength, long tgame, double meanDepth) {
        this.total += 1.0;
        this.rawTotal += 1.0;
        this.gameLengths += gameLength;
        this.meanDepths += meanDepth;
        numTests++;
    }

    void loss(int gameLength, long tgame, double meanDepth) {
        this.total += 0;
        this.rawTotal += 0;
        this.gameLengths += gameLength;
        this.meanDepths += meanDepth;
        numTests++;
    }

    double fitness() {
        return total;
    }

    /**
     * Works on a deep copy of the domain configuration. Each gene goes where setParameter finds
     * its key, otherwise in a new top-level entry. The seed is written the same way and is also
     * passed to newInstance.
     */
    Domain getInstance(DomainWrapper dw, long randomSeed, List<String> genes) {
        Map<String, Object> all = JSONUtilities.deepCopy(dw.domConfig());
        byte[] bytes = bits.toByteArray();
        for (int i = 0; i < genes.size(); i++) {
            String key = genes.get(i);
            if (!JSONUtilities.setParameter(all, key, getByte(bytes, i))) {
                all.put(key, getByte(bytes, i));
            }
        }
        if (!JSONUtilities.setParameter(all, "randomSeed", randomSeed)) {
            all.put("randomSeed", randomSeed);
        }
        return dw.newInstance(randomSeed, all);
    }

    /**
     * Reads byte i as unsigned 0 to 255 and returns 0 past the array end, which covers the
     * trailing zero bytes that toByteArray drops.
     */
    private static int getByte(byte[] bytes, int i) {
        if (i >= bytes.length) {
            return 0;
        }
        return bytes[i] & 0xFF;
    }

    String toString(List<String> genes) {
        byte[] bytes = bits.toByteArray();
        StringBuilder sb = new StringBuilder();
        // Half the average total per test, as a percentage: total 30 over 20 tests prints 75.0.
        // With numTests 0 it prints NaN or Infinity.
        sb.append(50 * total / numTests).append("%: ");
        for (int i = 0; i < genes.size(); i++) {
            sb.append('"').append(genes.get(i)).append('"').append(':').append(getByte(bytes, i)).append(", ");
        }
        return sb.toString();
    }


    /**
     * Gene values, then total, numTests, rawTotal, meanDepths and gameLengths, each followed by a
     * comma and space, including the last.
     */
    String toCSV(List<String> genes) {
        byte[] bytes = bits.toByteArray();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < genes.size(); i++) {
            sb.append(getByte(bytes, i)).append(", ");
        }
        sb.append(total).append(", ");
        sb.append(numTests).append(", ");
        sb.append(rawTotal).append(", ");
        sb.append(meanDepths).append(", ");
        sb.append(gameLengths).append(", ");

        return sb.toString();
    }

    @Override
    public int compareTo(Genome that) {
        // Negated so that sorting puts the highest fitness first.
        return -java.lang.Double.compare(this.fitness(), that.fitness());
    }

    /**
     * Replaces one random gene with any of the 256 byte values, and the result starts with an
     * empty record.
     */
    public Genome mutateForAnnealing() {
        byte[] bytes = Arrays.copyOf(bits.toByteArray(), numGenes);
        int idx = ThreadLocalRandom.current().nextInt(numGenes);
        bytes[idx] = (byte) (ThreadLocalRandom.current().nextInt(256) - 128);
        BitSet newBits = BitSet.valueOf(bytes);
        return new Genome(numGenes, newBits);
    }

    /**
     * index must be below numGenes. value is cast to a byte, so 255 is stored as -1 and reads back
     * as 255, while 256 wraps to 0.
     */
    public Genome tuneValue(int index, int value) {
        byte[] bytes = Arrays.copyOf(bits.toByteArray(), numGenes);
        bytes[index] = (byte) value;
        BitSet newBits = BitSet.valueOf(bytes);
        return new Genome(numGenes, newBits);
    }

    /**
     * Returns the unsigned value of gene gid, or 0 past the stored bytes.
     */
    public int getGene(int gid) {
        return getByte(bits.toByteArray(), gid);
    }
}
