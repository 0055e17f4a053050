// Stand-in for the track player library's ComponentNameOverrideProvider (no served version has
// it): an application that names the component the player's media notification opens.
package com.guichaguri.trackplayer.service.metadata;

import android.content.ComponentName;

public interface ComponentNameOverrideProvider {
    ComponentName getComponentNameToOverride();
}
