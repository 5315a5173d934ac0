// Stand-in for Minecraft's Scoreboard (class_269).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_269 {
    public final Map<String, class_268> teams = new LinkedHashMap<>();

    public class_268 method_1153(String name) {
        return teams.get(name);
    }

    public class_268 method_1171(String name) {
        class_268 team = new class_268();
        // Overwrites a same-named team; Minecraft's addTeam throws instead.
        teams.put(name, team);
        return team;
    }

    public boolean method_1172(String scoreHolder, class_268 team) {
        return team.members.add(scoreHolder);
    }

    public void method_1157(String scoreHolder, class_268 team) {
        team.members.remove(scoreHolder);
    }
}
