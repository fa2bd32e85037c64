/*
 * An OkHttp Dns that resolves names through dnsjava's Lookup, using extra resolvers. When
 * resolution fails for LIVE_API_HOST, it falls back to a fixed address. init runs lazily on the
 * first lookup and replaces dnsjava's process-wide default resolver, so the change reaches every
 * Lookup in the app.
 */
package p001a.p002b.iptvplayerbase.Utils;

import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

import okhttp3.Dns;

import org.xbill.DNS.Address;
import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SimpleResolver;

public class EasyDns implements Dns {

    private static final String LIVE_API_HOST = "live-api.example";
    private static final String LIVE_API_IP = "203.0.113.64";

    private InetAddress mLiveApiStaticIpAddress;
    private boolean mInitialized;

    public EasyDns() {
    }

    @Override
    public List<InetAddress> lookup(String s) throws UnknownHostException {
        init();

        try {
            // Only the single address dnsjava returns is used. Failures for any other host, or
            // when the static address could not be built, are rethrown so OkHttp reports them.
            return Collections.singletonList(Address.getByName(s));
        } catch (UnknownHostException e) {
            if (LIVE_API_HOST.equals(s) && mLiveApiStaticIpAddress != null) {
                return Collections.singletonList(mLiveApiStaticIpAddress);
            }

            throw e;
        }
    }

    /**
     * Synchronized, and the flag is set before the work, so concurrent first lookups initialise
     * only once. A failure is logged and never retried.
     */
    private synchronized void init() {
        if (mInitialized) return;

        mInitialized = true;

        try {
            // A literal IP string is parsed directly, without a network lookup.
            mLiveApiStaticIpAddress = InetAddress.getByName(LIVE_API_IP);
        } catch (UnknownHostException e) {
            Log.w("dns", "Couldn't initialize static IP address");
        }

        try {
            // Puts three fixed servers alongside the previous default resolver, so the
            // system-configured resolver stays in the set.
            Lookup.setDefaultResolver(new ExtendedResolver(new Resolver[]{
                    new SimpleResolver("1.0.0.1"),
                    new SimpleResolver("8.8.8.8"),
                    new SimpleResolver("8.8.4.4"),
                    Lookup.getDefaultResolver()
            }));
        } catch (UnknownHostException e) {
            Log.w("dns", "Couldn't initialize custom resolvers");
        }
    }
}
