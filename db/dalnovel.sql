-- Schema of the cloud server dalnovel (MariaDB).
-- mysql -h 127.0.0.1 -u root < db/dalnovel.sql

CREATE DATABASE IF NOT EXISTS dalnovel DEFAULT CHARACTER SET utf8mb4;
USE dalnovel;

CREATE TABLE IF NOT EXISTS iot_user (
	id INT AUTO_INCREMENT PRIMARY KEY,
	userKey VARCHAR(32) NOT NULL,
	UNIQUE KEY (userKey)
);

CREATE TABLE IF NOT EXISTS iot_user_service (
	id INT AUTO_INCREMENT PRIMARY KEY,
	userId INT NOT NULL,
	serviceKey VARCHAR(32) NOT NULL,
	KEY (serviceKey)
);

CREATE TABLE IF NOT EXISTS iot_service (
	id INT AUTO_INCREMENT PRIMARY KEY,
	serviceKey VARCHAR(32) NOT NULL,
	serialId VARCHAR(64) NOT NULL,
	serviceName VARCHAR(64),
	wanIp VARCHAR(40),
	wanPort INT,
	localIp VARCHAR(40),
	localPort INT,
	longitude DOUBLE,
	latitude DOUBLE,
	online INT,
	time VARCHAR(20),
	KEY (serviceKey, serialId)
);

CREATE TABLE IF NOT EXISTS iot_device (
	id INT AUTO_INCREMENT PRIMARY KEY,
	mac VARCHAR(12) NOT NULL,
	userKey VARCHAR(32),
	wanIp VARCHAR(40),
	wanPort INT,
	localIp VARCHAR(40),
	localPort INT,
	moduleType VARCHAR(32),
	customModuleType VARCHAR(32),
	version VARCHAR(32),
	hostName VARCHAR(64),
	description VARCHAR(255),
	longitude DOUBLE,
	latitude DOUBLE,
	geoLatitude DOUBLE,
	geoLongitude DOUBLE,
	online INT,
	deleted INT,
	time VARCHAR(20),
	upTime VARCHAR(20),
	protocol INT,
	UNIQUE KEY (mac),
	KEY (userKey)
);

CREATE TABLE IF NOT EXISTS iot_device_online (
	id INT AUTO_INCREMENT PRIMARY KEY,
	deviceId INT NOT NULL,
	online INT,
	time VARCHAR(20)
);

-- type: 0 APP, 1 Web, 2 Guart
CREATE TABLE IF NOT EXISTS iot_firmware (
	id INT AUTO_INCREMENT PRIMARY KEY,
	moduleType VARCHAR(32) NOT NULL,
	type INT NOT NULL,
	version VARCHAR(32),
	url VARCHAR(255),
	KEY (moduleType)
);

-- locate results (delayTask): one row per IP (or per longitude/latitude when ip='') and language
CREATE TABLE IF NOT EXISTS iot_geo_location (
	id INT AUTO_INCREMENT PRIMARY KEY,
	ip VARCHAR(40) NOT NULL,
	longitude DOUBLE,
	latitude DOUBLE,
	language VARCHAR(8),
	country VARCHAR(64),
	province VARCHAR(64),
	city VARCHAR(64),
	geoLongitude DOUBLE,
	geoLatitude DOUBLE,
	time VARCHAR(20),
	KEY (ip)
);
