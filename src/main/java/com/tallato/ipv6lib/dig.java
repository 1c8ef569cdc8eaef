package com.tallato.ipv6lib;

import java.io.IOException;

import org.xbill.DNS.DClass;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.ReverseMap;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

/**
 * A small dig on dnsjava. Arguments: an optional "@server", then either "-x address" for the
 * reverse (PTR) lookup or a name and a query type. Without a server the system's resolver is
 * asked. Returns the reply as text, its answer section headed ";; ANSWERS:".
 */
public class dig {

	public static String digger(String[] args) throws IOException {
		int i = 0;
		String server = null;
		if (args[i].startsWith("@")) {
			server = args[i].substring(1);
			i++;
		}
		Name name;
		int type;
		if (args[i].equals("-x")) {
			name = ReverseMap.fromAddress(args[i + 1]);
			type = Type.PTR;
		} else {
			name = Name.fromString(args[i], Name.root);
			type = Type.value(args[i + 1]);
		}
		SimpleResolver resolver = (server == null) ? new SimpleResolver() : new SimpleResolver(server);
		Message reply = resolver.send(Message.newQuery(Record.newRecord(name, type, DClass.IN)));
		return reply.toString();
	}
}
