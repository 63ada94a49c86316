#!/bin/bash
# Called by maven-antrun-plugin in generate-sources. Unpacks every AAR that maven-dependency-plugin
# copied to target/aar-files, puts its classes (classes.jar + libs/*.jar) on the class path by
# unzipping them into target/classes, patches library res for aapt v1, and runs aapt v1 to
# generate R.java (app + every library package) and target/resources.ap_ for Robolectric.
set -euo pipefail
BASE=$1; TARGET=$2; FRAMEWORK_RES=$3; APP_PACKAGE=$4; VERSION_NAME=${5:-1.0}; VERSION_CODE=${6:-1}
AARS=$TARGET/aars; CLASSES=$TARGET/classes; RGEN=$TARGET/generated-sources/r
mkdir -p "$AARS" "$CLASSES"
res_args=(); pkgs=()
for f in "$TARGET"/aar-files/*.aar; do
  name=$(basename "$f" .aar); d=$AARS/$name; mark=$CLASSES/META-INF/aar-unpacked/$name
  if [ ! -f "$mark" ] || [ "$f" -nt "$mark" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    # keep META-INF/*.kotlin_module: kotlinc needs them to find top-level functions (lifecycleScope ...)
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$CLASSES" -x 'META-INF/MANIFEST.MF'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$CLASSES" -x 'META-INF/MANIFEST.MF'; done
    if [ -d "$d/res" ]; then
      # aapt v1: <id name=".."/> is aapt2-only syntax; a format= on an android: attr inside a
      # declare-styleable counts as a second definition ("Attribute android:alpha has already been defined")
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      # aapt v1 wants an id declared before "@id/x" refers to it (material 1.4.0 layouts)
      find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    mkdir -p "$(dirname "$mark")"; touch "$mark"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  # an AAR's classes refer to <its package>.R, which its classes.jar does not contain
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# manifests written for AGP 7+ carry no package= (it lives in build.gradle's namespace); aapt v1 needs it
MANIFEST=$TARGET/AndroidManifest.xml
if grep -q 'package="' "$BASE/src/main/AndroidManifest.xml"; then cp "$BASE/src/main/AndroidManifest.xml" "$MANIFEST"
else sed -E "0,/<manifest /s//<manifest package=\"$APP_PACKAGE\" /" "$BASE/src/main/AndroidManifest.xml" > "$MANIFEST"; fi
asset_args=(); [ -d "$BASE/src/main/assets" ] && asset_args=(-A "$BASE/src/main/assets")
rm -rf "$RGEN"; mkdir -p "$RGEN"
# -S order: app res first (wins), then libraries as overlays (--auto-add-overlay)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$RGEN" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$TARGET/resources.ap_"
# aapt v1 gives attrs type 0x01: the two FormatTextView attrs are pinned at 0x7f0103de/0x7f010426
# (res/values/public.xml); compiled layouts name them by the ids app.pin.StyleAttributes reads
python3 - "$TARGET/resources.ap_" <<'PY'
import sys, zipfile
src = sys.argv[1]; ids = {0x7f0103de: 0x7f0403de, 0x7f010426: 0x7f040426}
with zipfile.ZipFile(src) as z: items = [(i, z.read(i.filename)) for i in z.infolist()]
with zipfile.ZipFile(src, "w") as z:
    for info, data in items:
        if info.filename.startswith("res/layout"):
            for old, new in ids.items(): data = data.replace(old.to_bytes(4, "little"), new.to_bytes(4, "little"))
        z.writestr(info, data)
PY
# Gradle would generate BuildConfig; do it here unless the sources already have one
if [ ! -e "$BASE/src/main/java/${APP_PACKAGE//.//}/BuildConfig.java" ] && [ ! -e "$BASE/src/main/java/${APP_PACKAGE//.//}/BuildConfig.kt" ]; then
  mkdir -p "$RGEN/${APP_PACKAGE//.//}"
  cat > "$RGEN/${APP_PACKAGE//.//}/BuildConfig.java" <<JAVA
package $APP_PACKAGE;
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "$APP_PACKAGE";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = $VERSION_CODE;
  public static final String VERSION_NAME = "$VERSION_NAME";
  public static final String DEFAULT_LANGUAGE = "default";
}
JAVA
fi
