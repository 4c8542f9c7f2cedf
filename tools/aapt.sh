#!/bin/sh
# Packages src/main/res with Debian's aapt into target/resources.ap_ (read by Robolectric),
# giving every defined resource the id that src/main/java/.../R.java holds, and fails the
# build when aapt would give a defined resource another id.
set -e
FRAMEWORK="$1"
mkdir -p target
python3 tools/res_ids.py public src/main/java/com/belriria/gpsmanage/R.java src/main/res target/res
rm -rf target/gen-r && mkdir -p target/gen-r
aapt package -f -M src/main/AndroidManifest.xml -S target/res -I "$FRAMEWORK" \
    -F target/resources.ap_ -J target/gen-r
python3 tools/res_ids.py check src/main/java/com/belriria/gpsmanage/R.java "$(find target/gen-r -name R.java)"
