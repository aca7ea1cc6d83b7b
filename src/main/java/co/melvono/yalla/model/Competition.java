/*
 * Holds a competition's name, id and optional logo, together with a list of matches that callers
 * fill through the list returned by getMatchArrayList.
 */
package co.melvono.yalla.model;

import java.util.ArrayList;

public class Competition {

    private ArrayList<Match> matchArrayList = new ArrayList<>();

    public String logo; public String name; public String id;
    public Competition(String name, String id){
        this.name = name;
        this.id = id;
    }

    public Competition(String name, String logo, String id){
        this.name = name;
        this.logo = logo;
        this.id = id;
    }

    public ArrayList<Match> getMatchArrayList() {
        return matchArrayList;
    }
    public void setLogo(String logo) {
        this.logo = logo;
    }
}
