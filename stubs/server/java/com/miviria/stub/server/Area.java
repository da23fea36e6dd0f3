// Stand-in of the app's server, written for this project's tests and start: one area of scripts.
package com.miviria.stub.server;

/**
 * A group of scripts (users, races, records, ...), one file each. register() adds the area's scripts
 * to the registry; StandInServer.AREAS lists the areas.
 */
public interface Area {
    void register(Registry reg);
}
