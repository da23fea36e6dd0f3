// Stand-in of the app's server, written for this project's tests and start: reference lists.
package com.miviria.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Countries and cities (getCountryList, getCityList; sent without login fields), from the seed's
 * "countries" ({id, name}) and "cities" ({id, country_id, name, area_index: the race filter's area, in
 * R.array.area_items' order}).
 */
final class ReferenceArea implements Area {

    @Override
    public void register(Registry reg) {
        reg.open("getCountryList.php", this::countryList);
        reg.open("getCityList.php", this::cityList);
    }

    /** CountryMgr / MdbCountry: "Preselect_Country" and "countries":[{id, name}]. */
    private JsonObject countryList(StubRequest req) {
        State st = req.state();
        JsonArray countries = new JsonArray();
        for (JsonObject c : st.all("countries")) countries.add(J.pick(c, "id", "name"));
        String pre = J.s(st.db(), "preselect_country");
        if (pre == null && countries.size() > 0) pre = J.s(countries.get(0).getAsJsonObject(), "id");
        return J.obj("Preselect_Country", pre, "countries", countries);
    }

    /** CityMgr / MdbCity: "cities":[{id, name}] of country_id. */
    private JsonObject cityList(StubRequest req) {
        String country = req.need("country_id");
        JsonArray cities = new JsonArray();
        for (JsonObject c : req.state().all("cities")) {
            if (J.is(c, "country_id", country)) cities.add(J.pick(c, "id", "name"));
        }
        return J.obj("cities", cities);
    }
}
