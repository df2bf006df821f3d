#!/bin/sh
# File time changer of the rules module's Unix file actions, run from the working directory with
# the path of a data file: each line is "path|create|modify|access", the times in touch -t form
# (empty when unknown). Sets each file's modification and access time; Unix keeps no creation
# time; a file gone since (moved away) is not made again.
while IFS='|' read -r path create modify access
do
	if [ -n "$modify" ]; then touch -c -m -t "$modify" "$path"; fi
	if [ -n "$access" ]; then touch -c -a -t "$access" "$path"; fi
done < "$1"
