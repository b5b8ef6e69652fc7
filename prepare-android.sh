#!/usr/bin/env bash
# Turns the AARs that maven-dependency-plugin copied to target/aar into what javac/kotlinc/Robolectric need:
#  - classes.jar (+ libs/*.jar) of every AAR unpacked into target/classes (so they are on compile + test class paths)
#  - one aapt (v1) run over app res + every AAR's res: R.java for the app package and every library package,
#    and target/resources.ap_ (binary resources for Robolectric, see src/test/resources/com/android/tools/test_config.properties)
set -euo pipefail
BASE=${1:?basedir}; FRAMEWORK=${2:?framework-res.apk}; APP_PKG=${3:?app package}
T=$BASE/target; X=$T/aar-x; R=$T/generated-sources/r
rm -rf "$X" "$R" "$T/kotlin-src"; mkdir -p "$X" "$R" "$T/classes"
pkgs=(); sargs=()
for aar in "$T"/aar/*.aar; do
  d=$X/$(basename "$aar" .aar); mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-only syntax that aapt 1 rejects, rewritten to equivalent aapt 1 syntax:
    #  <id name="x"/> -> <item type="id" name="x"/>;  a format= on a framework attr (android:x) is a redefinition for aapt 1;
    #  forward references @id/x in layouts need @+id/x for aapt 1
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    sargs+=(-S "$d/res")
  fi
  # every library whose R.txt is non-empty references its own R class: generate it
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -f "$T/classes/module-info.class" "$T/classes/META-INF/MANIFEST.MF"
extra=$(printf '%s\n' "${pkgs[@]}" | grep -vx "$APP_PKG" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" -A "$BASE/src/main/assets" "${sargs[@]}" \
  -I "$FRAMEWORK" -J "$R" --extra-packages "$extra" -F "$T/resources.ap_"
echo "prepare-android: $(ls "$T"/aar/*.aar | wc -l) AARs, R for $APP_PKG + $(echo "$extra" | tr ':' '\n' | wc -l) library packages"
