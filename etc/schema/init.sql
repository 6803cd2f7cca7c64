-- Run by H2 at each connection (INIT in etc/are.xml): each part's tables, created if missing.
RUNSCRIPT FROM 'etc/schema/core.sql';
RUNSCRIPT FROM 'etc/schema/shared.sql';
RUNSCRIPT FROM 'etc/schema/007-shared.sql';
RUNSCRIPT FROM 'etc/schema/006-app.sql';
RUNSCRIPT FROM 'etc/schema/006-account.sql';
RUNSCRIPT FROM 'etc/schema/006-seldetia.sql';
RUNSCRIPT FROM 'etc/schema/010.sql';
RUNSCRIPT FROM 'etc/schema/011.sql';
RUNSCRIPT FROM 'etc/schema/007.sql';
RUNSCRIPT FROM 'etc/schema/012.sql';
RUNSCRIPT FROM 'etc/schema/009.sql';
RUNSCRIPT FROM 'etc/schema/ecr-pidr.sql';
RUNSCRIPT FROM 'etc/schema/ecr-code-library.sql';
RUNSCRIPT FROM 'etc/schema/003.sql';
RUNSCRIPT FROM 'etc/schema/006-impl.sql';
