// Stand-in for the Google Fit library (play-services-fitness), which no registry serves here; written for this project.
package com.google.android.gms.fitness;

import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The fitness data types and access an app asks the user to grant at sign-in. */
public final class FitnessOptions implements GoogleSignInOptionsExtension {
    public static final int ACCESS_READ = 0;
    public static final int ACCESS_WRITE = 1;

    private final Set<String> scopeUris;

    private FitnessOptions(Set<String> scopeUris) {
        this.scopeUris = scopeUris;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public int getExtensionType() {
        return GoogleSignInOptionsExtension.FITNESS;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("scopes", new ArrayList<>(scopeUris));
        return bundle;
    }

    @Override
    public List<Scope> getImpliedScopes() {
        List<Scope> scopes = new ArrayList<>();
        for (String uri : scopeUris) {
            scopes.add(new Scope(uri));
        }
        return scopes;
    }

    public static final class Builder {
        private final Set<String> scopeUris = new LinkedHashSet<>();

        private Builder() {
        }

        public Builder addDataType(DataType dataType, int access) {
            if (access != ACCESS_READ && access != ACCESS_WRITE) {
                throw new IllegalArgumentException("valid access types are FitnessOptions.ACCESS_READ or FitnessOptions.ACCESS_WRITE");
            }
            String name = dataType.getName();
            // This stub puts every type whose name lacks location or heart_rate under the activity
            // scope, unlike Google Fit, which asks body types such as weight for the body scope
            // and nutrition types for the nutrition scope.
            String area = name.contains("location") ? "location"
                    : name.contains("heart_rate") ? "heart_rate" : "activity";
            scopeUris.add("https://www.googleapis.com/auth/fitness." + area
                    + (access == ACCESS_WRITE ? ".write" : ".read"));
            return this;
        }

        public FitnessOptions build() {
            return new FitnessOptions(scopeUris);
        }
    }
}
