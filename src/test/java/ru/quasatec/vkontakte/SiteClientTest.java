/*
 * Integration tests drive VkontakteApi through ImplHttpClient against a SiteServer that serves a
 * JSON data file on a port the system picks. Each test starts its own server, client and API and
 * stops the server afterwards, so tracks and playlists added in one test never reach another.
 * Sign-in goes through a listener that records whichever callback fires. Most tests then read or
 * change tracks, playlists and friends. site.requests() lists each request as method, host and
 * path, and tests use it to check which requests were sent and which were not.
 */
package ru.quasatec.vkontakte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.example.vkontakteapplication.client.ImplHttpClient;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ru.quasatec.vkontakte.api.IAlbum;
import ru.quasatec.vkontakte.api.IAlbumOperations;
import ru.quasatec.vkontakte.api.IAudioTrack;
import ru.quasatec.vkontakte.api.IAuthCheckListener;
import ru.quasatec.vkontakte.api.ITrackOperations;
import ru.quasatec.vkontakte.api.IVkontakteAuthorizationListener;
import ru.quasatec.vkontakte.api.impl.VkontakteApi;
import ru.quasatec.vkontakte.http.HttpClientException;
import ru.quasatec.vkontakte.http.RemixsidCookie;
import ru.quasatec.vkontakte.http.VkontakteAuthorizationException;
import ru.quasatec.vkontakte.model.Album;
import ru.quasatec.vkontakte.model.AudioTrack;
import ru.quasatec.vkontakte.model.User;
import stubs.site.SiteServer;

/**
 * The site client through VkontakteApi and the real HTTP client, against the site stand-in
 * (stubs/host, data stubs/data/site.json) started here on a free port.
 */
public class SiteClientTest {

    private SiteServer site;
    private ImplHttpClient client;
    private VkontakteApi api;

    /**
     * Keeps what the last callback passed; user stays null until onSuccess, and check is set only
     * when the login needs a second step.
     */
    private static final class Listener implements IVkontakteAuthorizationListener {
        User user;
        boolean error;
        IAuthCheckListener check;

        @Override
        public void onSuccess(User user) {
            this.user = user;
        }

        @Override
        public void onError() {
            error = true;
        }

        @Override
        public void onAuthCheck(IAuthCheckListener authCheckListener) {
            check = authCheckListener;
        }
    }

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port; address() is the base that the client uses
        // and that every expected avatar and cover address starts with.
        site = SiteServer.start(0, Paths.get("stubs/data/site.json"));
        client = new ImplHttpClient(site.address());
        api = new VkontakteApi(client);
    }

    @After
    public void stop() {
        site.stop();
    }

    private Listener authorize(VkontakteApi api, String login, String password) throws Exception {
        Listener listener = new Listener();
        // The listener is read right after this returns, so these tests rely on the callbacks
        // firing before authorize returns.
        api.authorize(login, password, listener);
        return listener;
    }

    private void signInAnna() throws Exception {
        // Fails the test at once if the one-step account does not reach onSuccess.
        assertNotNull(authorize(api, "anna@example.org", "anna-pass").user);
    }

    private static List<String> titles(List<? extends IAudioTrack> tracks) {
        // Tests compare these lists with exact order, so these helpers keep the order the API
        // returned.
        return tracks.stream().map(IAudioTrack::getTitle).collect(Collectors.toList());
    }

    private static List<String> albumTitles(List<? extends IAlbum> albums) {
        return albums.stream().map(IAlbum::getTitle).collect(Collectors.toList());
    }

    @Test
    public void authorizePlainAndTwoStep() throws Exception {
        Listener anna = authorize(api, "anna@example.org", "anna-pass");
        assertEquals(Long.valueOf(1), anna.user.getId());
        assertEquals("Anna", anna.user.getFirstName());
        assertEquals("Petrova", anna.user.getLastName());
        assertEquals(site.address() + "/photo/1.png", anna.user.getAvatarUrl());
        assertSame(anna.user, api.getAuthorizedUser());
        // After a one-step login the client holds the session cookie under RemixsidCookie.NAME.
        assertEquals(RemixsidCookie.NAME, client.getAuthCookie().getName());

        // Two-step: the session cookie set by login.vk.com carries the code and the profile on vk.com.
        VkontakteApi other = new VkontakteApi(new ImplHttpClient(site.address()));
        // A separate client gives this second API its own cookies, so its session stays apart from
        // the first.
        Listener boris = authorize(other, "boris@example.org", "boris-pass");
        assertNull(boris.user);
        // Sending the right code completes the login and only then fires onSuccess.
        boris.check.codeReceived("31337");
        assertEquals(Long.valueOf(2), boris.user.getId());
        assertEquals("Orlov", boris.user.getLastName());
        assertSame(boris.user, other.getAuthorizedUser());
        // containsAll checks that each step was requested, not the order of the steps.
        assertTrue(site.requests().containsAll(Arrays.asList("POST login.vk.com/?act=login",
                "GET vk.com/login?act=authcheck", "POST vk.com/al_login.php", "GET vk.com/feed")));
        // The first API still holds its own user after the second login.
        assertEquals(Long.valueOf(1), api.getAuthorizedUser().getId());
    }

    @Test
    public void readTracksAndTheirAddresses() throws Exception {
        signInAnna();
        ITrackOperations tracks = api.audioTracks();

        List<AudioTrack> mine = tracks.get();
        assertEquals(Arrays.asList("Northern Lights", "Rain's Song", "Low Tide", "Polar Night"), titles(mine));
        assertEquals("Tom & Mary", mine.get(1).getArtist());
        assertEquals(3, mine.get(0).getDuration());
        assertEquals(Arrays.asList(site.address() + "/cover/t1_101.png"), mine.get(0).getCoverUrls());

        // A playlist's tracks come back in the playlist's own order, not in library order.
        List<AudioTrack> evening = tracks.get(api.albums().getAlbumById(12L));
        assertEquals(Arrays.asList("Rain's Song", "Polar Night", "Low Tide"), titles(evening));
        assertEquals(Long.valueOf(12), evening.get(2).getAlbumId());

        User vera = api.friends().get().get(1);
        assertEquals(Arrays.asList("Polar Night", "Withdrawn", "High Noon"), titles(tracks.get(vera)));
        assertEquals(Arrays.asList("Northern Lights", "Polar Night"), titles(tracks.search("aurora")));
        assertEquals(Arrays.asList("Northern Lights", "Low Tide", "High Noon", "Polar Night", "Rain's Song",
                "Paper Sky", "Withdrawn"), titles(tracks.getPopular()));
        assertEquals(Arrays.asList("Withdrawn", "Polar Night", "Paper Sky", "High Noon", "Low Tide", "Rain's Song",
                "Northern Lights"), titles(tracks.getNew()));

        // The friends' tracks Anna doesn't have; the last one is blocked and gets no address.
        List<AudioTrack> recommended = tracks.getRecommended();
        assertEquals(Arrays.asList("High Noon", "Paper Sky", "Withdrawn"), titles(recommended));
        // decrypt returns the very list it was given, with the content addresses filled in on its
        // tracks.
        assertSame(recommended, tracks.decrypt(recommended));
        for (AudioTrack track : recommended.subList(0, 2)) {
            try (InputStream in = new URL(track.getContentUrl()).openStream()) {
                byte[] wav = in.readAllBytes();
                assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
                // The body is a 44-byte WAV header plus 8000 bytes per second, so a 3-second track
                // gives 44 + 24000 = 24044 bytes.
                assertEquals(44 + 8000 * track.getDuration(), wav.length);
            }
        }
        // The blocked track keeps a null content address after decrypt.
        assertNull(recommended.get(2).getContentUrl());
    }

    @Test
    public void addEditDeleteTracks() throws Exception {
        signInAnna();
        ITrackOperations tracks = api.audioTracks();

        // add returns the copy now owned by the signed-in account (owner id 1), and new tracks go
        // to the front, so "High Noon", added last, lists first.
        AudioTrack paperSky = tracks.add(tracks.search("paper").get(0));
        AudioTrack highNoon = tracks.add(tracks.search("noon").get(0));
        assertEquals(Long.valueOf(1), paperSky.getOwnerId());
        assertEquals(Arrays.asList("High Noon", "Paper Sky", "Northern Lights", "Rain's Song", "Low Tide", "Polar Night"),
                titles(tracks.get()));

        assertEquals("Paper Sky (live)", tracks.edit(paperSky, "Kite Runner", "Paper Sky (live)").getTitle());
        // After the two adds, index 3 is "Rain's Song" (High Noon, Paper Sky, Northern Lights,
        // Rain's Song), which this renames.
        tracks.edit(tracks.get().get(3), "Tom & Mary", "Rain & Snow");
        List<AudioTrack> mine = tracks.get();
        assertEquals(Arrays.asList("High Noon", "Paper Sky (live)", "Northern Lights", "Rain & Snow", "Low Tide",
                "Polar Night"), titles(mine));
        assertEquals("Kite Runner", mine.get(1).getArtist());

        Album morning = api.albums().getAlbumById(11L);
        // Adding with a playlist id appends to that playlist; reading it again by the Album
        // fetched earlier shows the two new tracks at its end.
        tracks.add(highNoon, 11L);
        tracks.add(mine.get(5), 11L);
        assertEquals(Arrays.asList("Northern Lights", "Low Tide", "High Noon", "Polar Night"), titles(tracks.get(morning)));

        // Index 4 of the earlier list is "Low Tide"; deleting the returned copy of "High Noon"
        // removes it from the library too.
        tracks.delete(mine.get(4));
        tracks.delete(highNoon);
        assertEquals(Arrays.asList("Paper Sky (live)", "Northern Lights", "Rain & Snow", "Polar Night"),
                titles(tracks.get()));
    }

    @Test
    public void playlists() throws Exception {
        signInAnna();
        IAlbumOperations albums = api.albums();

        List<Album> list = albums.getAlbums();
        assertEquals(Arrays.asList("Morning", "Evening"), albumTitles(list));
        // Cover addresses come back resolved against the site address; a playlist may carry one
        // cover or several.
        assertEquals(Arrays.asList(site.address() + "/cover/p11.png"), list.get(0).getCoverUrls());
        assertEquals(Arrays.asList(site.address() + "/cover/t3_301.png", site.address() + "/cover/t2_201.png"),
                list.get(1).getCoverUrls());
        assertEquals("Anna Petrova", list.get(1).getAuthor());
        assertEquals("Evening", albums.getAlbumById(12L).getTitle());
        // An unknown id gives null rather than an exception.
        assertNull(albums.getAlbumById(99L));

        Album road = albums.addAlbum("Road");
        Album night = albums.addAlbum("Night & Day");
        assertEquals("Night & Day", night.getTitle());
        // New playlists list first, newest first, ahead of the existing two.
        assertEquals(Arrays.asList("Night & Day", "Road", "Morning", "Evening"), albumTitles(albums.getAlbums()));

        // A rename sends the playlist's tracks, so they stay in it.
        Album morning = albums.getAlbumById(11L);
        assertTrue(albums.renameAlbum(morning, "Early"));
        assertTrue(albums.renameAlbum(road, "Road trip"));
        assertEquals("Early", albums.getAlbumById(11L).getTitle());
        // The Album object read before the rename still finds its tracks, so a rename keeps both
        // the id and the contents.
        assertEquals(Arrays.asList("Northern Lights", "Low Tide"), titles(api.audioTracks().get(morning)));

        assertTrue(albums.deleteAlbum(night.getId(), night.getEditHash()));
        // The edit hash returned by addAlbum still works after the playlist was renamed.
        assertTrue(albums.deleteAlbum(road.getId(), road.getEditHash()));
        assertEquals(Arrays.asList("Early", "Evening"), albumTitles(albums.getAlbums()));
    }

    @Test
    public void friends() throws Exception {
        signInAnna();
        List<User> friends = api.friends().get();
        assertEquals(Arrays.asList(2L, 3L), friends.stream().map(User::getId).collect(Collectors.toList()));
        assertEquals("Vera", friends.get(1).getFirstName());
        assertEquals("Lebedeva", friends.get(1).getLastName());
        assertEquals(site.address() + "/photo/2.png", friends.get(0).getAvatarUrl());
    }

    @Test
    public void blankCredentialsThrowBeforeTheLoginRequest() {
        Listener listener = new Listener();
        // A login of a single space counts as blank.
        assertThrows(VkontakteAuthorizationException.class, () -> api.authorize(" ", "anna-pass", listener));
        assertThrows(VkontakteAuthorizationException.class, () -> api.authorize("anna@example.org", "", listener));
        // No POST means the login request was never sent.
        assertFalse(site.requests().stream().anyMatch(r -> r.startsWith("POST")));
        assertNull(listener.user);
        // Neither callback fires: blank input throws instead of reaching onError.
        assertFalse(listener.error);
    }

    @Test
    public void wrongPasswordReachesOnError() throws Exception {
        Listener listener = authorize(api, "anna@example.org", "wrong");
        // A wrong password reaches onError rather than throwing, and no user is set afterwards.
        assertTrue(listener.error);
        assertNull(listener.user);
        assertThrows(VkontakteAuthorizationException.class, api::getAuthorizedUser);
    }

    @Test
    public void twoStepCodeWrongOrEmptyThrows() throws Exception {
        Listener boris = authorize(api, "boris@example.org", "boris-pass");
        // A wrong code is rejected after it is sent, and the message says so.
        assertEquals("Wrong code", assertThrows(VkontakteAuthorizationException.class,
                () -> boris.check.codeReceived("12345")).getMessage());
        int requests = site.requests().size();
        assertEquals("Empty code", assertThrows(VkontakteAuthorizationException.class,
                () -> boris.check.codeReceived(" ")).getMessage());
        // A blank code is refused before any request, so the request count does not change.
        assertEquals(requests, site.requests().size());
        assertNull(boris.user);
        assertThrows(VkontakteAuthorizationException.class, api::getAuthorizedUser);
    }

    @Test
    public void lostSessionThrowsAuthorizationError() throws Exception {
        signInAnna();
        AudioTrack track = api.audioTracks().get().get(0);
        // Ends every server session while the client keeps its cookie, as if the session had
        // expired.
        site.endSessions();
        assertThrows(VkontakteAuthorizationException.class, () -> api.audioTracks().get());
        assertThrows(VkontakteAuthorizationException.class, () -> api.albums().getAlbums());
        assertThrows(VkontakteAuthorizationException.class, () -> api.audioTracks().delete(track));
        // Adding a track under a lost session returns null rather than throwing like the reads and
        // the delete above.
        assertNull(api.audioTracks().add(track));
    }

    @Test
    public void playlistsArePagedPastTheFirstPage() throws Exception {
        signInAnna();
        for (int i = 0; i < 50; i++) {
            api.albums().addAlbum("List " + i);
        }
        List<Album> albums = api.albums().getAlbums();
        // 50 new playlists plus the existing 2 give 52, more than a single page returns, so
        // getAlbums must fetch later pages; "Evening" comes last because new playlists list first.
        assertEquals(52, albums.size());
        assertEquals("Evening", albums.get(51).getTitle());
    }

    @Test
    public void jsFunctionRunsWithItsArguments() throws Exception {
        // The named function runs on the given arguments: "x" + 2 joins into "x2" as a string.
        assertEquals("x2", client.invokeJSFunction("f", "function f(a, b) { return a + b; }", "x", 2));
        // An unknown function name and source that does not parse both surface as
        // HttpClientException.
        assertThrows(HttpClientException.class, () -> client.invokeJSFunction("g", "function f() {}"));
        assertThrows(HttpClientException.class, () -> client.invokeJSFunction("f", "function f( {"));
    }
}
