#!/usr/bin/env bash
# Android step of the Maven build (no Android SDK): unpacks the AARs that maven-dependency-plugin
# copied to target/aar, puts their classes into target/classes and runs Debian's aapt over
# src/main/res and the AARs' res: R.java for the app and each library that reads its own R,
# and target/resources.ap_, which Robolectric loads. Usage: aapt.sh <basedir> <build directory>
set -euo pipefail
BASEDIR=${1:?basedir}
TARGET=${2:?build directory}
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
AAR_DIR=$TARGET/aar
GEN=$TARGET/generated-sources/r
CLASSES=$TARGET/classes
command -v aapt >/dev/null && [ -f "$FRAMEWORK_RES" ] && command -v unzip >/dev/null ||
  { echo "needs: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }

while IFS= read -r aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  # aapt v1 does not know the <id name="x"/> shorthand of newer AARs
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec \
      sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  fi
done < <(find "$AAR_DIR" -name '*.aar')

mapfile -t manifests < <(find "$AAR_DIR" -name AndroidManifest.xml | LC_ALL=C sort)

# reverse order, so that androidx.core's android.support.v4 AIDL classes win over support-compat's
mkdir -p "$CLASSES"
for ((i = ${#manifests[@]} - 1; i >= 0; i--)); do
  d=${manifests[i]%/AndroidManifest.xml}
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && { unzip -qqo "$j" -d "$CLASSES" || [ $? -eq 1 ]; }
  done
done

res_args=()
pkgs=()
for manifest in "${manifests[@]}"; do
  d=${manifest%/AndroidManifest.xml}
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n1)")
  fi
  # the old support library's res repeats androidx.core's, which aapt v1 rejects; its R is still made
  case "$d" in */com/android/support/*) continue ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
done

rm -rf "$GEN"
mkdir -p "$GEN"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -S "$BASEDIR/src/main/res" "${res_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  ${extra:+--extra-packages "$extra"} \
  -F "$TARGET/resources.ap_"
