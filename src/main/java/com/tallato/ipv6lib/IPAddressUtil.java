package com.tallato.ipv6lib;

import com.google.common.net.InetAddresses;

/**
 * Tells IP literals apart and converts them to bytes, on Guava's parser. A null return means the
 * text is not a literal of that kind.
 */
public class IPAddressUtil {

	public static boolean isIPv4LiteralAddress(String src) {
		return src.indexOf(':') < 0 && InetAddresses.isInetAddress(src);
	}

	/**
	 * A "%scope" suffix, as NetworkInterface gives for link-local addresses, is left out.
	 */
	public static boolean isIPv6LiteralAddress(String src) {
		String address = withoutScope(src);
		return address.indexOf(':') >= 0 && InetAddresses.isInetAddress(address);
	}

	public static byte[] textToNumericFormatV4(String src) {
		return isIPv4LiteralAddress(src) ? InetAddresses.forString(src).getAddress() : null;
	}

	/**
	 * An IPv4-mapped literal such as ::ffff:192.0.2.1 gives its 4 IPv4 bytes, any other IPv6
	 * literal 16 bytes.
	 */
	public static byte[] textToNumericFormatV6(String src) {
		return isIPv6LiteralAddress(src) ? InetAddresses.forString(withoutScope(src)).getAddress() : null;
	}

	private static String withoutScope(String src) {
		int percent = src.indexOf('%');
		return percent < 0 ? src : src.substring(0, percent);
	}
}
