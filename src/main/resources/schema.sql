-- The tables and columns the rules module's data classes name, in their plainest form.
CREATE TABLE IF NOT EXISTS sys_rules (ruleId INT, name VARCHAR(255));
CREATE TABLE IF NOT EXISTS sys_rules_action (ruleId INT, deviceId INT, name VARCHAR(255), startTime BIGINT,
  duration BIGINT, result BIGINT, data VARCHAR);
CREATE TABLE IF NOT EXISTS devices (DeviceId INT, DeviceIPAddress VARCHAR(64), DeviceHostName VARCHAR(255),
  ReadCommunityString VARCHAR(255), SNMPPort INT, RMAgentport INT, Active INT, PollFlag INT, HostOS VARCHAR(64),
  Parameters VARCHAR(255), Retire INT DEFAULT 0, HostOSName VARCHAR(255), DeviceDescription VARCHAR(255),
  parentDeviceId INT);
CREATE TABLE IF NOT EXISTS device_to_hostidentity (DeviceId INT, hostidentity VARCHAR(255));
CREATE TABLE IF NOT EXISTS device_to_agent_types (DeviceId INT, AgentTypeId INT);
CREATE TABLE IF NOT EXISTS agent_types (AgentTypeId INT, OSCategoryId INT);
CREATE TABLE IF NOT EXISTS vmware_asset_vm (DeviceId INT, GuestIpAddress VARCHAR(64));
CREATE TABLE IF NOT EXISTS ent_asset_changes (deviceId INT, os VARCHAR(64), _after VARCHAR, _before VARCHAR,
  category VARCHAR(255), changed VARCHAR(255), time BIGINT);
CREATE TABLE IF NOT EXISTS ent_rules_files (fileIdent VARCHAR(255), DeviceId INT, RuleId INT,
  actionType VARCHAR(64), actionStartTime BIGINT, time BIGINT, actionEndTime BIGINT, actionResult INT,
  actionError VARCHAR, actionDestPath VARCHAR, showCheckBox INT);
CREATE TABLE IF NOT EXISTS ent_rules_fileActions (fileIdent VARCHAR(255), DeviceId INT, RuleId INT,
  actionType VARCHAR(64), actionStartTime BIGINT, time BIGINT, actionEndTime BIGINT, actionResult INT,
  actionError VARCHAR, actionDestPath VARCHAR);
CREATE TABLE IF NOT EXISTS ent_rules_directory_current (dirNameIdentity VARCHAR(255), DeviceId INT, RuleId INT,
  actionType VARCHAR(64), actionStartTime BIGINT, time BIGINT, actionEndTime BIGINT, actionResult INT,
  actionError VARCHAR, actionDestPath VARCHAR, showCheckBox INT);
CREATE TABLE IF NOT EXISTS ent_rules_directory_history (dirNameIdentity VARCHAR(255), DeviceId INT, RuleId INT,
  actionType VARCHAR(64), actionStartTime BIGINT, time BIGINT, actionEndTime BIGINT, actionResult INT,
  actionError VARCHAR, actionDestPath VARCHAR);
CREATE TABLE IF NOT EXISTS file_rules (ruleId INT);
CREATE TABLE IF NOT EXISTS directory_rules (ruleId INT);
CREATE TABLE IF NOT EXISTS file_rules_stats (ruleId INT, DeviceId INT);
CREATE TABLE IF NOT EXISTS directory_rules_stats (ruleId INT, DeviceId INT);
