#!/bin/bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin copied every
# AAR to target/aar/ (compile and runtime scope) and target/aar-test/ (test scope). It
#  1. unzips each AAR and puts its classes.jar and libs/*.jar into target/classes (target/test-classes
#     for test AARs), since Maven puts no AAR on a class path;
#  2. runs aapt2 on src/main/res plus every AAR's res/: R.java for the app and for every library
#     package, and target/resources.ap_, the resource APK that Robolectric loads;
#  3. writes com/android/tools/test_config.properties, which tells Robolectric where they are.
# Arguments: more Java packages that need a copy of the app's R class (besides the manifest's package).
set -euo pipefail
B=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk   # Debian package android-framework-res (API 29)
mkdir -p "$B/classes" "$B/test-classes/com/android/tools" "$B/generated-sources/r"
shopt -s nullglob

# 1. classes
for aar in "$B"/aar/*.aar "$B"/aar-test/*.aar; do unzip -qo "$aar" -d "${aar%.aar}"; done
# All AAR classes share one folder, where a class in two AARs would silently overwrite the other: fail instead.
dups=$(for j in "$B"/aar/*/classes.jar "$B"/aar/*/libs/*.jar; do unzip -Z1 "$j"; done \
  | grep '\.class$' | grep -v -e '^META-INF/' -e 'module-info\.class$' | sort | uniq -d || true)
[ -z "$dups" ] || { echo "aapt.sh: classes found in more than one AAR:" >&2; echo "$dups" | head -20 >&2; exit 1; }
for j in "$B"/aar/*/classes.jar "$B"/aar/*/libs/*.jar; do unzip -qqo "$j" -d "$B/classes"; done
for j in "$B"/aar-test/*/classes.jar "$B"/aar-test/*/libs/*.jar; do unzip -qqo "$j" -d "$B/test-classes"; done

# 2. resources: aapt2 (Debian package aapt) compiles each AAR's res/ and the app's res/, then links them
# against Android's framework-res. Overlays (-R): the last one given wins, so the libraries first, the app last.
rm -rf "$B/aapt2" && mkdir -p "$B/aapt2"
overlays=()
pkgs=("$@")
for aar in "$B"/aar/*.aar; do
  d=${aar%.aar}
  if [ -d "$d/res" ]; then
    aapt2 compile --dir "$d/res" -o "$B/aapt2/${d##*/}.zip"
    overlays+=(-R "$B/aapt2/${d##*/}.zip")
  fi
  # an R class for every library that has resources (non-empty R.txt), in its manifest's package
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -s "$d/R.txt" ] && pkgs+=("$p")
done
aapt2 compile --dir src/main/res -o "$B/aapt2/app.zip"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt2 link -o "$B/resources.ap_" -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml \
  "${overlays[@]}" -R "$B/aapt2/app.zip" "${assets[@]}" --auto-add-overlay --no-version-vectors \
  --java "$B/generated-sources/r" --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"

# 3. where Robolectric finds them (keys read by Robolectric 4.18.1's DefaultManifestFactory)
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
PROPS
