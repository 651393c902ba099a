/*
 * Runs a small TCP server that imitates the music player for tests. An acceptor thread gives each
 * connection its own reading thread, which first sends a PING carrying the name, then decodes
 * RemoteRequest frames and passes them to handle for RemoteResponse answers. Playback state is
 * guarded by the object's monitor and shared by handle, the once-a-second clock and the test
 * getters; the connection list has its own lock. A connection becomes the device through AUTH with
 * the password, and other connections' requests are ignored. Song, state and position updates go
 * only to the device.
 */
package standin;

import eneter.messaging.dataprocessing.serializing.FieldSerializer;
import telnotra.at.edgeplayerremote.core.objects.RemoteHeader;
import telnotra.at.edgeplayerremote.core.objects.RemoteRequest;
import telnotra.at.edgeplayerremote.core.objects.RemoteResponse;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Stand-in for the desktop music player, which is not rebuilt here. It listens on TCP (port 8060
 * for the app), reads RemoteRequest frames and writes RemoteResponse frames with the stub
 * FieldSerializer, and answers in the forms RemoteManager, ConnectionUtility and Util parse.
 * <p>
 * Its state is held for real: a library of songs and playlists read from a text file (see
 * library.txt), a queue, the current song, play state, position, volume, mute, shuffle, repeat and
 * the liked flags. It starts with the library's first song current and paused. One connection at a
 * time may be "the device" (after AUTH with the right password); only the device's requests act,
 * and only the device gets the position once a second while a song plays.
 */
public class StandInPlayer implements Closeable {
    /** Field separator of Content, as Util.parseContent splits it. */
    private static final String SEP = "\u00B0";

    private static final class Track {
        String title, artist, album, tags, path;
        boolean liked;
        int length;
        byte[] cover;
    }

    private static final class Playlist {
        String name;
        final List<Track> tracks = new ArrayList<>();
    }

    private final String mPassword, mName, mVersion;
    private final List<Track> mSongs = new ArrayList<>();
    private final List<Playlist> mPlaylists = new ArrayList<>();
    private final List<RemoteHeader> mReceived = new ArrayList<>();
    private final List<Socket> mConnections = new ArrayList<>(); // guarded by itself
    private final Random mRandom = new Random();
    private final ServerSocket mServer;
    private final Timer mClock;

    private Socket mDevice;
    private List<Track> mQueue;
    private int mQueueIndex, mPosition, mVolume = 50;
    private int mRepeat; // as on the wire: 0 all, 1 one, 2 none
    private Track mCurrent;
    private boolean mPlaying, mMuted, mShuffle;

    /** Loads the library, binds host:port and starts accepting connections on a daemon thread. */
    public StandInPlayer(String host, int port, String password, String name, String version, File library) throws IOException {
        mPassword = password;
        mName = name;
        mVersion = version;
        load(library);
        mQueue = new ArrayList<>(mSongs);
        mCurrent = mQueue.get(0);

        mServer = new ServerSocket();
        try {
            mServer.setReuseAddress(true);
            mServer.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        } catch (IOException e) {
            quietClose(mServer);
            throw e;
        }
        Thread anAcceptor = new Thread(this::acceptLoop, "StandInPlayer accept " + host + ":" + port);
        anAcceptor.setDaemon(true);
        anAcceptor.start();
        mClock = new Timer("StandInPlayer clock", true);
        mClock.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                tick();
            }
        }, 1000, 1000);
    }

    /** Args: host, port, password, name, version, library file; each optional, in that order. */
    public static void main(String[] args) throws Exception {
        String aHost = args.length > 0 ? args[0] : "127.0.0.1";
        int aPort = args.length > 1 ? Integer.parseInt(args[1]) : 8060;
        String aPassword = args.length > 2 ? args[2] : "secret";
        String aName = args.length > 3 ? args[3] : "Stand-in Player";
        String aVersion = args.length > 4 ? args[4] : "1.0";
        File aLibrary = new File(args.length > 5 ? args[5] : "stubs/player/library.txt");
        StandInPlayer aPlayer = new StandInPlayer(aHost, aPort, aPassword, aName, aVersion, aLibrary);
        System.out.println("Stand-in player \"" + aName + "\" (version " + aVersion + ", " + aPlayer.mSongs.size()
                + " songs) listens on " + aHost + ":" + aPort);
        Thread.currentThread().join(); // runs until killed
    }

    /** Closes the server socket and every open connection, and stops the clock. */
    @Override
    public void close() {
        mClock.cancel();
        quietClose(mServer);
        synchronized (mConnections) {
            for (Socket aSocket : mConnections)
                quietClose(aSocket);
        }
    }

    // Read-only views for tests.

    /** Headers of all requests received from every connection, in order. */
    public synchronized List<RemoteHeader> received() { return new ArrayList<>(mReceived); }
    /** Title of the current song, or null when stopped. */
    public synchronized String getTitle() { return mCurrent == null ? null : mCurrent.title; }
    public synchronized boolean isPlaying() { return mPlaying; }
    public synchronized int getVolume() { return mVolume; }
    public synchronized boolean isMuted() { return mMuted; }
    /** Position in the current song, in whole seconds. */
    public synchronized int getPosition() { return mPosition; }
    public synchronized boolean isShuffle() { return mShuffle; }
    /** Repeat state as sent on the wire: 0 all, 1 one, 2 none. */
    public synchronized int getRepeat() { return mRepeat; }
    /** Whether the current song is liked; false when stopped. */
    public synchronized boolean isLiked() { return mCurrent != null && mCurrent.liked; }

    // Connections.

    private void acceptLoop() {
        try {
            for (;;) {
                final Socket aSocket = mServer.accept();
                synchronized (mConnections) {
                    if (mServer.isClosed()) {
                        quietClose(aSocket);
                        return;
                    }
                    mConnections.add(aSocket);
                }
                Thread aReader = new Thread(() -> serve(aSocket), "StandInPlayer connection " + aSocket.getRemoteSocketAddress());
                aReader.setDaemon(true);
                aReader.start();
            }
        } catch (IOException e) {
            // The server socket was closed.
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream anInput = new BufferedInputStream(socket.getInputStream());
            send(socket, RemoteHeader.PING, mName);
            for (;;) {
                RemoteRequest aRequest = FieldSerializer.readMessage(anInput, RemoteRequest.class);
                if (aRequest != null)
                    handle(socket, aRequest);
            }
        } catch (IOException | RuntimeException e) {
            // The link ended or broke.
        } finally {
            quietClose(socket);
            synchronized (this) {
                if (mDevice == socket)
                    mDevice = null;
            }
            synchronized (mConnections) {
                mConnections.remove(socket);
            }
        }
    }

    private synchronized void handle(Socket socket, RemoteRequest request) {
        RemoteHeader aHeader = RemoteHeader.fromId(request.Header);
        mReceived.add(aHeader);
        String aContent = request.Content == null ? "" : request.Content;
        if (aHeader == RemoteHeader.AUTH) {
            if (mDevice != null && mDevice != socket)
                send(socket, RemoteHeader.ACCESS_DENIED, "");
            else if (!mPassword.equals(aContent))
                send(socket, RemoteHeader.WRONG_PASSWORD, "");
            else {
                mDevice = socket;
                send(socket, RemoteHeader.ACCEPTED, "");
            }
            return;
        }
        if (socket != mDevice)
            return;

        switch (aHeader) {
            case INIT:
                send(socket, RemoteHeader.INIT, initText());
                break;
            case SONGS:
                send(socket, RemoteHeader.SONGS, "", songItems(""), null);
                break;
            case SEARCH:
                send(socket, RemoteHeader.SONGS, "", songItems(aContent.trim().toLowerCase(Locale.ROOT)), null);
                break;
            case PLAYLISTS:
                send(socket, RemoteHeader.PLAYLISTS, "", playlistItems(), null);
                break;
            case COVER:
                send(socket, RemoteHeader.COVER, mCurrent == null ? "" : mCurrent.path, null, mCurrent == null ? null : mCurrent.cover);
                break;
            case TOGGLE_PLAYPAUSE:
                if (mCurrent == null)
                    play(mQueueIndex);
                else {
                    mPlaying = !mPlaying;
                    sendMediaState();
                }
                break;
            case TOGGLE_STOP:
                stop();
                break;
            case TOGGLE_NEXT:
                play(nextIndex());
                break;
            case TOGGLE_PREV:
                play((mQueueIndex + mQueue.size() - 1) % mQueue.size());
                break;
            case TOGGLE_SONG:
                for (int i = 0; i < mSongs.size(); i++)
                    if (mSongs.get(i).path.equals(aContent)) {
                        mQueue = new ArrayList<>(mSongs);
                        play(i);
                        break;
                    }
                break;
            case TOGGLE_PLAYLIST: {
                int anIndex = number(aContent, -1);
                if (anIndex >= 1 && anIndex <= mPlaylists.size() && !mPlaylists.get(anIndex - 1).tracks.isEmpty()) {
                    mQueue = new ArrayList<>(mPlaylists.get(anIndex - 1).tracks);
                    play(0);
                }
                break;
            }
            case TOGGLE_MUTE:
                mMuted = !mMuted;
                send(socket, RemoteHeader.VOLUME, mVolume + SEP + mMuted);
                break;
            case TOGGLE_VOLUME:
                mVolume = Math.max(0, Math.min(100, number(aContent, mVolume)));
                send(socket, RemoteHeader.VOLUME, mVolume + SEP + mMuted);
                break;
            case TOGGLE_AUDIO:
                if (mCurrent != null)
                    mPosition = Math.max(0, Math.min(mCurrent.length, number(aContent, mPosition)));
                sendAudio();
                break;
            case STATE_SHUFFLESTATE:
                mShuffle = !mShuffle;
                send(socket, RemoteHeader.STATE_SHUFFLESTATE, mShuffle ? "0" : "1");
                break;
            case STATE_REPEATSTATE:
                mRepeat = (mRepeat + 1) % 3;
                send(socket, RemoteHeader.STATE_REPEATSTATE, String.valueOf(mRepeat));
                break;
            case STATE_FAVORITE:
                if (mCurrent != null)
                    mCurrent.liked = !mCurrent.liked;
                send(socket, RemoteHeader.STATE_FAVORITE, String.valueOf(isLiked()));
                break;
            case DISCONNECT:
                // Frees the device slot; the app closes the link when this answer arrives.
                send(socket, RemoteHeader.DISCONNECT, "");
                mDevice = null;
                break;
            default:
                break; // not a request the player acts on
        }
    }

    // Playback.

    /** Called once a second: advances the position and follows the repeat state at a song's end. */
    private synchronized void tick() {
        if (!mPlaying || mCurrent == null)
            return;
        if (++mPosition < mCurrent.length)
            sendAudio();
        else if (mRepeat == 1) {
            mPosition = 0;
            sendAudio();
        } else if (mRepeat == 2 && !mShuffle && mQueueIndex == mQueue.size() - 1)
            stop();
        else
            play(nextIndex());
    }

    private int nextIndex() {
        if (!mShuffle || mQueue.size() < 2)
            return (mQueueIndex + 1) % mQueue.size();
        int anIndex = mRandom.nextInt(mQueue.size() - 1); // any song of the queue but the current one
        return anIndex >= mQueueIndex ? anIndex + 1 : anIndex;
    }

    private void play(int queueIndex) {
        mQueueIndex = queueIndex;
        mCurrent = mQueue.get(queueIndex);
        mPosition = 0;
        mPlaying = true;
        sendSong();
        sendMediaState();
    }

    private void stop() {
        mCurrent = null;
        mPlaying = false;
        mPosition = 0;
        sendSong();
        sendMediaState();
    }

    // Answers.

    private void sendSong() {
        String aText = mCurrent == null ? "EMPTY"
                : String.join(SEP, mCurrent.title, mCurrent.artist, String.valueOf(mCurrent.liked), mCurrent.path,
                        String.valueOf(mCurrent.length), time(mCurrent.length));
        send(mDevice, RemoteHeader.SONG, aText);
    }

    private void sendMediaState() {
        send(mDevice, RemoteHeader.STATE_MEDIASTATE, mPlaying ? "1" : "0");
    }

    private void sendAudio() {
        send(mDevice, RemoteHeader.AUDIO, mPosition + SEP + time(mPosition));
    }

    private String initText() {
        int aLength = mCurrent == null ? 0 : mCurrent.length;
        return "Device:" + mName
                + SEP + "Volume:" + mVolume + "|" + mMuted
                + SEP + (mCurrent == null ? "Song:EMPTY" : "Song:" + mCurrent.title + "|" + mCurrent.artist + "|" + mCurrent.liked)
                + SEP + "AudioInfo:" + mPosition + "|" + aLength + "|" + time(mPosition) + "|" + time(aLength)
                + SEP + "States:" + (mPlaying ? 1 : 0) + "|" + (mShuffle ? 0 : 1) + "|" + mRepeat;
    }

    /** Songs whose title, artist or a tag holds the (lower-case) text; all songs for "". */
    private String[] songItems(String text) {
        List<String> anItems = new ArrayList<>();
        for (Track t : mSongs)
            if (matches(t, text))
                anItems.add(String.join("/", t.title, t.artist, t.album, String.valueOf(t.liked), t.tags, t.path));
        return anItems.toArray(new String[0]);
    }

    private static boolean matches(Track track, String text) {
        List<String> aWords = new ArrayList<>(List.of(track.title, track.artist));
        aWords.addAll(List.of(track.tags.split(" ")));
        for (String aWord : aWords)
            if (aWord.toLowerCase(Locale.ROOT).contains(text))
                return true;
        return false;
    }

    private String[] playlistItems() {
        String[] anItems = new String[mPlaylists.size()];
        for (int i = 0; i < anItems.length; i++) {
            int aCount = mPlaylists.get(i).tracks.size();
            anItems[i] = mPlaylists.get(i).name + "/" + aCount + (aCount == 1 ? " song" : " songs") + "/" + (i + 1);
        }
        return anItems;
    }

    private void send(Socket socket, RemoteHeader header, String content) {
        send(socket, header, content, null, null);
    }

    /** Writes one response; a failed write closes the connection, whose reading thread then ends. */
    private void send(Socket socket, RemoteHeader header, String content, String[] items, byte[] bmp) {
        if (socket == null)
            return;
        RemoteResponse aResponse = new RemoteResponse();
        aResponse.Header = header.id();
        aResponse.Content = content;
        aResponse.Items = items;
        aResponse.Bmp = bmp;
        aResponse.Version = mVersion;
        try {
            synchronized (socket) {
                FieldSerializer.writeMessage(socket.getOutputStream(), aResponse);
            }
        } catch (IOException e) {
            quietClose(socket);
        }
    }

    /** Whole seconds as m.ss, e.g. 185 gives 3.05. */
    private static String time(int seconds) {
        return String.format(Locale.ROOT, "%d.%02d", seconds / 60, seconds % 60);
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static void quietClose(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    // Library.

    /**
     * Reads the library: "song|title|artist|album|liked|tags|path|seconds|cover or -" and
     * "playlist|name|song numbers" lines; covers are read from covers/ beside the file.
     */
    private void load(File library) throws IOException {
        File aCovers = new File(library.getAbsoluteFile().getParentFile(), "covers");
        List<String> aLines = Files.readAllLines(library.toPath(), StandardCharsets.UTF_8);
        for (int aLine = 1; aLine <= aLines.size(); aLine++) {
            String aText = aLines.get(aLine - 1).trim();
            if (aText.isEmpty() || aText.startsWith("#"))
                continue;
            String[] f = aText.split("\\|", -1);
            try {
                for (String aField : f)
                    if (aField.contains("/") || aField.contains(SEP) || aField.contains("EMPTY"))
                        throw new IllegalArgumentException("a field holds '/', '" + SEP + "' or EMPTY");
                if (f[0].equals("song") && f.length == 9) {
                    Track t = new Track();
                    t.title = f[1];
                    t.artist = f[2];
                    t.album = f[3];
                    t.liked = Boolean.parseBoolean(f[4]);
                    t.tags = f[5].trim();
                    t.path = f[6];
                    t.length = Integer.parseInt(f[7].trim());
                    t.cover = f[8].trim().equals("-") ? null : Files.readAllBytes(new File(aCovers, f[8].trim()).toPath());
                    if (t.path.isEmpty() || t.length < 1)
                        throw new IllegalArgumentException("a song needs a path and a length");
                    mSongs.add(t);
                } else if (f[0].equals("playlist") && f.length == 3) {
                    Playlist p = new Playlist();
                    p.name = f[1];
                    for (String aNumber : f[2].trim().split("\\s+"))
                        if (!aNumber.isEmpty())
                            p.tracks.add(mSongs.get(Integer.parseInt(aNumber) - 1));
                    mPlaylists.add(p);
                } else
                    throw new IllegalArgumentException("neither a song nor a playlist record");
            } catch (IOException | RuntimeException e) {
                throw new IOException(library + " line " + aLine + ": " + e.getMessage(), e);
            }
        }
        if (mSongs.isEmpty())
            throw new IOException(library + " holds no songs");
    }
}
