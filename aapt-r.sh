#!/usr/bin/env bash
# Makes R (the app's and the libraries') and the resource package that Robolectric reads, with aapt.
# Arguments: the folder of unpacked AARs, the build directory, framework-res.apk.
set -euo pipefail
aars=$1 out=$2 framework=$3
root=$(cd "$(dirname "$0")" && pwd)
gen=$out/generated-sources/r
rm -rf "$out/aar-res" "$gen" && mkdir -p "$out/aar-res" "$gen"
sources=(-S "$root/src/main/res") packages=()
for lib in "$aars"/*/*; do
  unzip -qo "$lib"/*.aar classes.jar 'res/*' R.txt AndroidManifest.xml -d "$lib" 2>/dev/null || [ $? -eq 11 ]
  name=$(basename "$(dirname "$lib")")_$(basename "$lib")
  if [ -d "$lib/res" ]; then
    cp -r "$lib/res" "$out/aar-res/$name"
    # aapt 1 reads neither <id name/> nor API 31's android:lStar
    find "$out/aar-res/$name" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item name="\1" type="id"/>#g' -e '/<attr name="android:lStar"\s*\/>/d' {} +
    sources+=(-S "$out/aar-res/$name")
  fi
  if [ -s "$lib/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${sources[@]}" \
  -I "$framework" -J "$gen" -F "$out/resources.ap_" --extra-packages "$extra"
