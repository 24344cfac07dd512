/*
 * Tests the Playlist and AudioItem model without any service. A three-track playlist built by
 * PlaylistExpander is stepped with advance and previous under each repeat and playlist mode and
 * compared with other playlists, and one of its items is written to a Parcel and read back.
 */
package com.teldelor.ihab.tawfiq01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistModelTest {

    /**
     * Tracks a, b and c with types asset, url and stream; the part of the id before the slash is
     * the folder.
     */
    private static Playlist three(String id) {
        return new PlaylistExpander(id, "t").addTracks(new String[] {"a.wav", "b.wav", "c.wav"},
                new String[] {"A", "B", "C"}, new String[] {"", "", ""}, new String[] {"asset", "url", "stream"}).build();
    }

    @Test
    public void sequentialNextAndPreviousFollowRepeatMode() {
        Playlist p = three("Audio93115/p");
        p.setCurrentIndex(2);
        p.advance(AdvanceReason.AUTOMATIC);
        assertEquals(-1, p.getCurrentIndex());          // OFF: the end of the list stops
        p.setCurrentIndex(2);
        p.advance(AdvanceReason.MANUAL);
        assertEquals(0, p.getCurrentIndex());           // a user's next wraps
        // previous from index 0 wraps to the last track, 2.
        p.previous();
        assertEquals(2, p.getCurrentIndex());
        p.setRepeatMode(RepeatMode.ONE_TRACK);
        p.advance(AdvanceReason.AUTOMATIC);
        assertEquals(2, p.getCurrentIndex());
        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        p.advance(AdvanceReason.AUTOMATIC);
        // Under ALL_TRACKS an automatic advance from the last track wraps to 0.
        assertEquals(0, p.getCurrentIndex());
    }

    @Test
    public void shufflePlaysEachTrackOnceFromTheCurrentOne() {
        Playlist p = three("Audio93115/p");
        p.setCurrentIndex(1);
        p.setPlaylistMode(PlaylistMode.SHUFFLE);
        Set<Integer> seen = new HashSet<>();
        // Three automatic advances from index 1 visit each index once, then the index becomes -1
        // because repeat is off.
        for (int i = 0; i < 3; i++) {
            seen.add(p.getCurrentIndex());
            p.advance(AdvanceReason.AUTOMATIC);
        }
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2)), seen);
        assertEquals(-1, p.getCurrentIndex());
        p.setCurrentIndex(1);
        p.advance(AdvanceReason.MANUAL);
        // In shuffle, previous undoes a manual next and returns to 1.
        p.previous();
        assertEquals(1, p.getCurrentIndex());
        p.setPlaylistMode(PlaylistMode.SEQUENTIAL);
        // Back in sequential order, next from 1 goes to 2.
        p.advance(AdvanceReason.MANUAL);
        assertEquals(2, p.getCurrentIndex());
    }

    @Test
    public void comparisons() {
        Playlist p = three("Audio93115/p");
        Playlist reloaded = three("Audio93115/p");
        assertTrue(p.isSameAs(p));
        // isSameAs fails for a separately built copy, while isSamePlaylist matches it and fails
        // when only the id differs.
        assertFalse(p.isSameAs(reloaded));
        assertTrue(p.isSamePlaylist(reloaded));
        assertFalse(p.isSamePlaylist(three("Audio93116/p")));
        assertFalse(p.isSamePlaylist(null));
        assertTrue(p.hasSameOrder(reloaded));
        reloaded.setPlaylistMode(PlaylistMode.SHUFFLE);
        reloaded.setCurrentIndex(2);
        reloaded.shuffle();
        // After the shuffle from index 2 the order no longer matches.
        assertFalse(p.hasSameOrder(reloaded));
        assertEquals("Audio93115", p.getFolder());
        assertEquals(1, p.indexOf("b.wav"));
        assertTrue(AudioItem.isSame(p.getItem(1), reloaded.getItem(1)));
        assertFalse(AudioItem.isSame(p.getItem(1), null));
        assertFalse(p.getItem(0).isSameAs(AudioItem.empty()));
        assertTrue(p.getItem(2).getType().isLiveStream());
        // The url item is cacheable and the asset item is not.
        assertTrue(p.getItem(1).isCacheable() && !p.getItem(0).isCacheable());
    }

    @Test
    public void audioItemParcelRoundTrip() {
        AudioItem item = three("x/p").getItem(2);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(item, 0);
        // Rewinds to the start so the read sees what was just written.
        parcel.setDataPosition(0);
        AudioItem back = parcel.readParcelable(AudioItem.class.getClassLoader());
        assertTrue(item.isSameAs(back));
        assertEquals("C", back.getTitle());
        assertTrue(back.getType().isLiveStream());
    }
}
