package ru.obvador.foreman.smeta.prefs;

import ru.obvador.foreman.objects.ClientMain;

/**
 * The client card of the estimates: the same screen as the objects' ClientMain (Clients table of
 * smeta.db). "client_id" opens that client, none a new one; the id goes back in "client_id".
 */
public class ClientSmeta extends ClientMain {
}
