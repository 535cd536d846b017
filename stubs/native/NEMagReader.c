/*
 * Stand-in for the card-reader maker's native decoder libNEMagReader.so, which can't be had here.
 * It gives NEMagReader.decodeTrack2: the swipe recorded from the audio jack (44.1 kHz, 16-bit
 * mono) is decoded as magnetic-stripe track 2 and its characters are written as ASCII, from the
 * start sentinel ';' to the end sentinel '?' (the LRC is checked, not written). Returns the
 * count written, or 0 when nothing decodes.
 *
 * The head gives a pulse, of alternating sign, at each flux reversal. F2F (Aiken biphase): a bit
 * period holds one interval between pulses for a 0 and two half intervals for a 1. The bit period
 * is learnt from the leading zeros and then follows the swipe speed. Characters are 5 bits: 4 data
 * bits LSB first and an odd parity bit. A card swiped the other way gives the bits reversed.
 */
#include <jni.h>
#include <stdlib.h>

#define MAX_CHARS 40

/* Pulse positions: extremes of the lobes that pass +-thr, a new lobe only at the opposite sign. */
static int find_peaks(const short *s, int n, int *pos)
{
    int i, maxabs = 0, thr, count = 0, sign = 0, best = 0;
    for (i = 0; i < n; i++) {
        int a = s[i] < 0 ? -s[i] : s[i];
        if (a > maxabs)
            maxabs = a;
    }
    thr = maxabs * 3 / 10;
    if (thr < 300)
        return 0;
    for (i = 0; i < n; i++) {
        int v = s[i];
        int a = v < 0 ? -v : v;
        if (a <= thr)
            continue;
        if ((v > 0 ? 1 : -1) != sign) {
            sign = v > 0 ? 1 : -1;
            pos[count++] = i;
            best = a;
        } else if (a > best) {
            pos[count - 1] = i;
            best = a;
        }
    }
    return count;
}

/* Intervals between pulses to bits; returns the bit count. */
static int to_bits(const int *pos, int peaks, unsigned char *bits)
{
    int i, k, nbits = 0, period = 0;
    if (peaks < 10)
        return 0;
    /* leading zeros: one interval each; skip the first, average the next four */
    for (k = 2; k <= 5; k++)
        period += pos[k] - pos[k - 1];
    period /= 4;
    i = 1;
    while (i < peaks) {
        int d = pos[i] - pos[i - 1];
        if (4 * d < 3 * period && i + 1 < peaks) {
            d = pos[i + 1] - pos[i - 1];
            bits[nbits++] = 1;
            i += 2;
        } else {
            bits[nbits++] = 0;
            i += 1;
        }
        if (2 * d < 3 * period)
            period = (3 * period + d) / 4;
    }
    return nbits;
}

/* Looks for ';' and reads characters up to '?' and the LRC; returns the chars written or 0. */
static int parse(const unsigned char *bits, int nbits, char *out)
{
    int start, c;
    for (start = 0; start + 5 <= nbits; start++) {
        int p = start, lrc = 0, len = 0, ok = 0;
        for (c = 0; c <= MAX_CHARS && p + 5 <= nbits; c++, p += 5) {
            int v = bits[p] | bits[p + 1] << 1 | bits[p + 2] << 2 | bits[p + 3] << 3;
            int ones = bits[p] + bits[p + 1] + bits[p + 2] + bits[p + 3] + bits[p + 4];
            if (!(ones & 1) || (c == 0 && v != 0x0B))
                break;
            if (len > 0 && out[len - 1] == '?') {
                ok = v == lrc;
                break;
            }
            lrc ^= v;
            out[len++] = (char) ('0' + v);
        }
        if (ok)
            return len;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_newland_nemag_NEMagReader_decodeTrack2(JNIEnv *env, jclass cls,
        jshortArray samples, jint length, jbyteArray output, jint outputSize)
{
    int n, peaks, nbits, len = 0, i;
    short *s;
    int *pos;
    unsigned char *bits;
    char out[MAX_CHARS + 1];

    (void) cls;
    if (samples == NULL || output == NULL)
        return 0;
    n = (*env)->GetArrayLength(env, samples);
    if (length < n)
        n = length;
    if (n <= 0)
        return 0;
    s = malloc(n * sizeof(short));
    pos = malloc(n * sizeof(int));
    bits = calloc(n, 1);
    if (s == NULL || pos == NULL || bits == NULL)
        goto done;
    (*env)->GetShortArrayRegion(env, samples, 0, n, s);
    peaks = find_peaks(s, n, pos);
    nbits = to_bits(pos, peaks, bits);
    len = parse(bits, nbits, out);
    if (len == 0) {
        /* swiped the other way */
        for (i = 0; i < nbits / 2; i++) {
            unsigned char t = bits[i];
            bits[i] = bits[nbits - 1 - i];
            bits[nbits - 1 - i] = t;
        }
        len = parse(bits, nbits, out);
    }
    if (len > outputSize || len > (*env)->GetArrayLength(env, output))
        len = 0;
    if (len > 0)
        (*env)->SetByteArrayRegion(env, output, 0, len, (const jbyte *) out);
done:
    free(s);
    free(pos);
    free(bits);
    return len;
}
