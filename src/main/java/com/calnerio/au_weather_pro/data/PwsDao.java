/*
 * Accessors for Pws rows: whole-object insert and update, lookups by pwsId or by locationId, and
 * two full listings, one sorted by location id descending.
 */
package com.calnerio.au_weather_pro.data;

import java.util.List;

/**
 * Lookups and writes of the Pws table.
 */
public interface PwsDao {

    void insert(Pws pws);

    void update(Pws pws);

    void deleteById(long pwsId);

    Pws getById(String pwsId);

    List<Pws> getAll();

    List<Pws> getAllOrderByLocationDesc();

    Pws getByLocationId(int locationId);
}
