package com.tallato.ipv6MorePro;

import com.tallato.ipv6lib.TargetList;
import com.tallato.ipv6lib.ipv6App;

/**
 * The Pro application. TL is ipv6App's list; TLdownloaded holds a list fetched from Drive until
 * the user replaces or adds to TL with it.
 */
public class ipv6AppPro extends ipv6App {

	public static TargetList TLdownloaded;
}
